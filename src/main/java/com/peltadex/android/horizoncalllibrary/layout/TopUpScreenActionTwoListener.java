package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Listens for click within bundle purchase option, that opens bundle page.
 *
 */
class TopUpScreenActionTwoListener implements View.OnClickListener 
{
	final SettingsFragment owner;

	/**
	 * Instantiates the object with the settings fragment.
	 * 
	 * @param settingsFragment the settings fragment that is being monitored.
	 */
	TopUpScreenActionTwoListener(SettingsFragment settingsFragment)
	{
		this.owner = settingsFragment;
	}

	/**
	 * Opens bundle page when bundle purchase option is clicked.
	 */
	@Override
	public void onClick(View v)	
	{
		// Only forwards the click to openBundlesPage; the clicked view is not used.
		owner.openBundlesPage();
	}
}
