/*
 * Handles the normal register choice on the start screen and mirrors ForgottenPinListener with
 * false: it clears the registration flag and RegisteredWithForgottenPin before the activity shows
 * its default step.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;

class NotForgottenPinListener implements View.OnClickListener
{
    final RegisterStartFragment fragment;

    NotForgottenPinListener(RegisterStartFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View arg0)
    {
        // Casting requires a NewRegisterActivity host; any other host throws ClassCastException
        // here.
        NewRegisterActivity activity = (NewRegisterActivity) fragment.getActivity();
        NewRegisterActivity.setRegistrationFlag(false);
        SettingsStore.setBooleanByKey(
                Setting.RegisteredWithForgottenPin, false);
        activity.showDefaultStep();

    }
}
