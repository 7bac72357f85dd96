package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Listens for click within credit transfer option, that opens credit page.
 *
 */
class TopUpScreenActionOneListener implements View.OnClickListener 
{
	final SettingsFragment owner;

	/**
	 * Instantiates the object with the settings fragment.
	 * 
	 * @param settingsFragment the settings fragment that is being monitored.
	 */
	TopUpScreenActionOneListener(SettingsFragment settingsFragment)
	{
		this.owner = settingsFragment;
	}

	/**
	 * Opens credit page when credit transfer option is clicked.
	 */
	@Override
	public void onClick(View v)	
	{
		// Only forwards the click to openCreditPage; the clicked view is not used.
		owner.openCreditPage();
	}
}
