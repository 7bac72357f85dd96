package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Listens for clicks on the share row, which opens the share page.
 *
 */
class ShareRowListener implements View.OnClickListener 
{
	final SettingsFragment owner;

	/**
	 * Instantiates the object with the settings fragment.
	 * 
	 * @param settingsFragment the settings fragment that is being monitored.
	 */
	ShareRowListener(SettingsFragment settingsFragment)
	{
		this.owner = settingsFragment;
	}

	/**
	 * Opens the share page when the share row is clicked.
	 */
	@Override
	public void onClick(View v)	
	{
		// Only forwards the click to openSharePage; the clicked view is not used.
		owner.openSharePage();
	}
}
