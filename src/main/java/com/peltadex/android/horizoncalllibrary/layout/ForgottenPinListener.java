/*
 * Handles the forgotten-PIN choice on the start screen by setting NewRegisterActivity's
 * registration flag and the RegisteredWithForgottenPin setting to true, then asking the activity
 * to show its default step.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;

class ForgottenPinListener implements View.OnClickListener
{
    final RegisterStartFragment fragment;

    ForgottenPinListener(RegisterStartFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        // The cast requires the fragment to be hosted by a NewRegisterActivity.
        NewRegisterActivity activity = (NewRegisterActivity) fragment.getActivity();
        NewRegisterActivity.setRegistrationFlag(true);
        SettingsStore.setBooleanByKey(Setting.RegisteredWithForgottenPin, true);
        activity.showDefaultStep();
    }
}
