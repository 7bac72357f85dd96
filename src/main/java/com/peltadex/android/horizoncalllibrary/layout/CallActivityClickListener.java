/*
 * Opens the account page when clicked, taking the activity from the static
 * SettingsFragment.instance rather than from the fragment stored at construction.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CallActivityClickListener implements View.OnClickListener {
    final SettingsFragment fragment;

    CallActivityClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        MainActivity.openAccountPage(SettingsFragment.instance.getActivity());
    }
}
