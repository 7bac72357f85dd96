package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Opens GPS options when clicked.
 * 
 *
 */
class GpsClickListener implements View.OnClickListener 
{
	final SettingsCallActivity activity;

	/**
	 * Instantiates the object with the activity view.
	 * 
	 * @param settingsCallActivity the activity view that is being monitored.
	 */
	GpsClickListener(SettingsCallActivity settingsCallActivity)
	{
		this.activity = settingsCallActivity;
	}

	/**
	 * Opens GPS options when click is released from GPS button.
	 */
	@Override
	public void onClick(View v)
	{	
		// Only forwards the click to GetGPS; the clicked view is not used.
		activity.GetGPS();
	}
}
