/*
 * Toggles password visibility on RegisterProfileFragment's password field by calling showPassword
 * or hidePassword.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.text.InputType;
import android.view.View;

class ShowPasswordClickListener implements View.OnClickListener
{
    final RegisterProfileFragment fragment;

    ShowPasswordClickListener(RegisterProfileFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        // Only the exact masked type counts as hidden; any other input type, including the
        // visible-password type, leads to hidePassword.
        if (fragment.passwordField.getInputType() == (InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD))
        {
            fragment.showPassword();
        }
        else
        {
            fragment.hidePassword();
        }
    }
}
