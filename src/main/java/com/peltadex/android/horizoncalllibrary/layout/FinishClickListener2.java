package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class FinishClickListener2 implements View.OnClickListener {
    final SettingsMainActivity activity;

    FinishClickListener2(SettingsMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Closes the owning settings activity on click.
        activity.finish();
    }
}
