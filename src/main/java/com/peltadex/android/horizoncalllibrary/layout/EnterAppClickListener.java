/*
 * Validates and saves the profile step when the enter-app button is tapped. It reads the name and
 * password fields and the static message texts of RegisterProfileFragment, then closes the hosting
 * activity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.dialog.AlertDialogOK;

class EnterAppClickListener implements View.OnClickListener
{
    final RegisterProfileFragment fragment;

    EnterAppClickListener(RegisterProfileFragment fragment)
    {
        this.fragment = fragment;
    }


    @Override
    public void onClick(View v)
    {

        // The name is trimmed before the length checks, so "  A " counts as one character and is
        // rejected as too short; accepted lengths are 2 to 20 inclusive.
        String friendlyName = fragment.friendlyNameField.getText().toString().trim();

        if (friendlyName.length() < 2)
        {
            new AlertDialogOK(fragment.getActivity(), "", RegisterProfileFragment.nameTooShortText).show();
        }
        else if (friendlyName.length() > 20)
        {
            new AlertDialogOK(fragment.getActivity(), "", RegisterProfileFragment.nameTooLongText).show();
        }
        else
        {
            SettingsStore.setString(Setting.FriendlyName, friendlyName);

            SettingsStore.setBooleanByKey(Setting.HasEnteredDetails, true);

            // Unlike the name, the password is not trimmed; it is saved only when
            // StringUtils.isNotEmpty returns true, and otherwise any stored password is left as it
            // was.
            String password = fragment.passwordField.getText().toString();
            if (StringUtils.isNotEmpty(password))
            {
                SettingsStore.setString(Setting.ConversationPassword, password.toString());
            }

            fragment.getActivity().finish();
        }

    }
}
