/*
 * Click handler for the contact screen's picture action. It passes the selected number to
 * MainActivity.openMessages as a TAKE_PICTURE action and then closes the screen. An empty
 * selection, or one that passes the email check, shows a "select a number" toast instead.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.support.ActionType;

class TakePictureListener implements OnClickListener {

    final ViewContactActivity activity;
    final ViewContactActivity contactActivity;

    TakePictureListener(ViewContactActivity activity, ViewContactActivity contactActivity) {
        this.contactActivity = activity;
        this.activity = contactActivity;
    }
    @Override
    public void onClick(View v) {
        String number = contactActivity.getSelectedNumber();
        // An empty value or an email address is rejected with the toast and the screen stays open;
        // only a non-email number reaches openMessages and finish().
        if (StringUtils.isEmpty(number) || ViewContactActivity.isValidEmail(number))
            MainActivity.showToast(activity, StringResourceIds.Text_Please_Select_A_Number);
        else {
            MainActivity.openMessages(number, ActionType.TAKE_PICTURE, null, null);
            contactActivity.finish();
        }
    }
}
