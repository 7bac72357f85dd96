package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Finishes the settings activity when clicked.
 * 
 *
 */
class SettingsFinishClickListener implements View.OnClickListener 
{
	final SettingsCallActivity activity;

	/**
	 * Instantiates the object with the activity view.
	 * 
	 * @param settingsCallActivity the activity view being monitored.
	 */
	SettingsFinishClickListener(SettingsCallActivity settingsCallActivity)
	{
		this.activity = settingsCallActivity;
	}

	/**
	 * Finishes activity when click is released from finish button.
	 */
	@Override
	public void onClick(View v)
	{	
		// Closes the settings screen directly; nothing is saved or confirmed on this click.
		activity.finish();
	}
}
