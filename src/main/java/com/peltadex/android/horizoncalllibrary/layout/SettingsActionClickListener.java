/*
 * Opens the history through the settings activity's showHistory; the clicked view is not passed
 * on.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class SettingsActionClickListener implements View.OnClickListener {
    final SettingsMainActivity activity;

    SettingsActionClickListener(SettingsMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showHistory();
    }
}
