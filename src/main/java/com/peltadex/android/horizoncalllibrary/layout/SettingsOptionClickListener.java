package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.support.ConfigValues;

/**
 * Settings option of the user options panel: shows the settings tab.
 */
class SettingsOptionClickListener implements View.OnClickListener {

	final MainActivity activity;

	SettingsOptionClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		MainActivity.selectTab(ConfigValues.retryLimit);
	}
}
