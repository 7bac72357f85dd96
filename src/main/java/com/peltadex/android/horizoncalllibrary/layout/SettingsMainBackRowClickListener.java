/*
 * Acts as a back row: a click finishes the settings activity, returning to the screen that started
 * it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class SettingsMainBackRowClickListener implements View.OnClickListener {
    final SettingsMainActivity activity;

    SettingsMainBackRowClickListener(SettingsMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
