/*
 * Gives an options view a click listener that does nothing when the view is clicked.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class OptionsNoOpClickListener implements View.OnClickListener {
    final SettingsFragment fragment;

    OptionsNoOpClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

    }
}
