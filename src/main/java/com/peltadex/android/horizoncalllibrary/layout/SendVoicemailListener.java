/*
 * Click handler for the contact screen's voicemail action. It passes the selected number to
 * MainActivity.openMessages as a VOICEMAIL action and closes the screen. An empty selection, or
 * one that passes the email check, gets a "select a number" toast instead.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.support.ActionType;

class SendVoicemailListener implements OnClickListener {

    final ViewContactActivity activity;
    final ViewContactActivity contactActivity;

    SendVoicemailListener(ViewContactActivity activity, ViewContactActivity contactActivity) {
        this.contactActivity = activity;
        this.activity = contactActivity;
    }
    @Override
    public void onClick(View v) {
        String number = contactActivity.getSelectedNumber();
        // Both rejected cases keep the user on the contact screen so they can pick a number.
        // finish() is reached only on the else branch, after openMessages has the number.
        if (StringUtils.isEmpty(number) || ViewContactActivity.isValidEmail(number))
            MainActivity.showToast(activity, StringResourceIds.Text_Please_Select_A_Number);
        else {
            MainActivity.openMessages(number, ActionType.VOICEMAIL, null, null);
            contactActivity.finish();
        }
    }
}
