/*
 * Lets a click on the whole row act like the progress media toggle by calling the toggle's
 * attached click listener directly through callOnClick.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CustomProgressMediaRowClickListener implements View.OnClickListener {
    final SettingsFragment fragment;

    CustomProgressMediaRowClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        SettingsFragment.customProgressMediaToggle.callOnClick();
    }
}
