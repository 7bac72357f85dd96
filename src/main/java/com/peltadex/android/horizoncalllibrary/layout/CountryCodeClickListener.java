package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Launches country code selection when clicked.
 * 
 *
 */
class CountryCodeClickListener implements View.OnClickListener 
{
	final SettingsCallActivity activity;

	/**
	 * Instantiates the object with the activity view.
	 * 
	 * @param settingsCallActivity the activity view being monitored.
	 */
	CountryCodeClickListener(SettingsCallActivity settingsCallActivity)
	{
		this.activity = settingsCallActivity;
	}

	/**
	 * Launches country code selection when click is released from country code button
	 */
	@Override
	public void onClick(View v)
	{	
		// Only forwards the click to SetCountryCode; the clicked view is not used.
		activity.SetCountryCode();
	}
}
