/*
 * Click handler that passes the contact screen's selected value to MainActivity.openMessages as a
 * MESSAGE action and then finishes that screen. Unlike the SMS, voicemail and picture listeners,
 * it does not apply the email check.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.support.ActionType;

class SendTextListener implements OnClickListener {

    final ViewContactActivity activity;
    final ViewContactActivity contactActivity;

    SendTextListener(ViewContactActivity activity,
            ViewContactActivity contactActivity) {
        this.contactActivity = activity;
        this.activity = contactActivity;
    }
    @Override
    public void onClick(View v) {
        String number = contactActivity.getSelectedNumber();
        // Only emptiness is tested, so an email address goes through to openMessages. A null or
        // empty selection shows the toast and returns, and the screen stays open.
        if (StringUtils.isEmpty(number)) {
            MainActivity.showToast(activity, StringResourceIds.Text_Please_Select_A_Number);
            return;
        }
        MainActivity.openMessages(number, ActionType.MESSAGE, null, null);
        contactActivity.finish();
    }
}
