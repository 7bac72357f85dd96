/*
 * Routes a click to the owning fragment's onSetupHook, ignoring which view was clicked.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class FragmentActionClickListener implements View.OnClickListener {
    final SettingsFragment fragment;

    FragmentActionClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onSetupHook();
    }
}
