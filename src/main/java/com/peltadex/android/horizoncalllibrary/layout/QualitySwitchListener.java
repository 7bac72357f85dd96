package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.CompoundButton;

import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;

/**
 * Changes the automatic quality switching setting
 * 
 *
 */
class QualitySwitchListener implements CompoundButton.OnCheckedChangeListener 
{
	final SettingsCallActivity activity;

	/**
	 * Instantiates the object with the activity view.
	 * 
	 * @param settingsCallActivity the activity view being monitored.
	 */
	QualitySwitchListener(SettingsCallActivity settingsCallActivity)
	{
		this.activity = settingsCallActivity;
	}

	/**
	 * Changes setting when changed by user.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Saved on every change, including programmatic setChecked calls that change the state.
		// There is no confirmation or undo.
		SettingsStore.setBoolean(Setting.EnableAutomaticQualitySwitching, isChecked);
		
	}
}
