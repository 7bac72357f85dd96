/*
 * Sends the click, with its view, to the settings activity's ShowRecordingsSettings, which handles
 * it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class RecordingsSettingsClickListener implements View.OnClickListener {
    final SettingsMainActivity activity;

    RecordingsSettingsClickListener(SettingsMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.ShowRecordingsSettings(v);
    }
}
