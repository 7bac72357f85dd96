package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Listens for clicks on the rates row, which opens the rates page.
 *
 */
class RatesRowListener implements View.OnClickListener 
{
	final SettingsFragment owner;

	/**
	 * Instantiates the object with the settings fragment.
	 * 
	 * @param settingsFragment the settings fragment that is being monitored.
	 */
	RatesRowListener(SettingsFragment settingsFragment)
	{
		this.owner = settingsFragment;
	}

	/**
	 * Opens the rates page when the rates row is clicked.
	 */
	@Override
	public void onClick(View v)	
	{
		// Only forwards the click to openRatesPage; the clicked view is not used.
		owner.openRatesPage();
	}
}
