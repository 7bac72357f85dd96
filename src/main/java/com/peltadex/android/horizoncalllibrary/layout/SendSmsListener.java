/*
 * Click handler for the contact screen's SMS action. It takes the number currently selected there
 * and passes it to MainActivity.openMessages as an SMS action, then closes the screen. If the
 * selection is empty or passes the email check, it shows a "select a number" toast instead and
 * leaves the screen open.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.support.ActionType;

class SendSmsListener implements OnClickListener {

    final ViewContactActivity activity;
    final ViewContactActivity contactActivity;

    SendSmsListener(ViewContactActivity activity, ViewContactActivity contactActivity) {
        this.contactActivity = activity;
        this.activity = contactActivity;
    }
    @Override
    public void onClick(View v) {
        String number = contactActivity.getSelectedNumber();
        // An email address selected here is treated like no number at all, so an SMS is only
        // opened for a non-email value.
        if (StringUtils.isEmpty(number) || ViewContactActivity.isValidEmail(number)) {
            MainActivity.showToast(activity, StringResourceIds.Text_Please_Select_A_Number);
        } else {
            MainActivity.openMessages(number, ActionType.SMS, null, null);
            // The screen is finished only on this branch, after openMessages has been given the
            // number.
            contactActivity.finish();
        }
    }
}
