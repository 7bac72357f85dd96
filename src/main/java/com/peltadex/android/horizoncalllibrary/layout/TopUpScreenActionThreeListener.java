package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Listens for click within rates option, that opens rates page.
 *
 */
class TopUpScreenActionThreeListener implements View.OnClickListener 
{
	final SettingsFragment owner;

	/**
	 * Instantiates the object with the settings fragment.
	 * 
	 * @param settingsFragment the settings fragment that is being monitored.
	 */
	TopUpScreenActionThreeListener(SettingsFragment settingsFragment)
	{
		this.owner = settingsFragment;
	}

	/**
	 * Opens rates page when rates option is clicked.
	 */
	@Override
	public void onClick(View v)	
	{
		// Only forwards the click to openRatesPage; the clicked view is not used.
		owner.openRatesPage();
	}
}
