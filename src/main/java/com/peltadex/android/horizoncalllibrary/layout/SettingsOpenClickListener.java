package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class SettingsOpenClickListener implements View.OnClickListener {
    final SettingsMainActivity activity;

    SettingsOpenClickListener(SettingsMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The about row: opens the about page through MainActivity, with this activity as context.
        MainActivity.openAbout(activity);
    }
}
