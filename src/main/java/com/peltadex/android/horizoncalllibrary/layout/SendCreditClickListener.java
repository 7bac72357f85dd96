/*
 * Click handler that opens the activity's send-credit dialog and then hides the messaging options.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class SendCreditClickListener implements View.OnClickListener {
    final MessagesActivity activity;

    SendCreditClickListener(final MessagesActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.showSendCreditDialog();
        MessagesActivity.hideMessagingOptions();
    }
}
