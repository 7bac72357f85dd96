/*
 * Forwards a click to the voicemail toggle; callOnClick runs only the listener attached to that
 * toggle, unlike performClick.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CheckboxClickListener implements View.OnClickListener {
    final SettingsFragment fragment;

    CheckboxClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        SettingsFragment.voicemailBoxToggle.callOnClick();
    }
}
