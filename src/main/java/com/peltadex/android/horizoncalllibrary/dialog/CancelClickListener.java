package com.peltadex.android.horizoncalllibrary.dialog;

import android.view.View;

/**
 * The cancel button dismisses the dialog.
 */
class CancelClickListener implements View.OnClickListener {
    final OutOfCreditDialog owner;

    CancelClickListener(OutOfCreditDialog owner) {
        this.owner = owner;
    }

    public void onClick(View v) {
        owner.dismiss();
    }
}
