package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Listens for click within subscriptions option, that opens subscription page.
 *
 */
class TopUpScreenActionFourListener implements View.OnClickListener 
{
	final SettingsFragment owner;

	/**
	 * Instantiates the object with the settings fragment.
	 * 
	 * @param settingsFragment the settings fragment that is being monitored.
	 */
	TopUpScreenActionFourListener(SettingsFragment settingsFragment)
	{
		this.owner = settingsFragment;
	}

	/**
	 * Opens subscription page when button is clicked.
	 */
	@Override
	public void onClick(View v)	
	{
		// Only forwards the click to openSubscriptionsPage; the clicked view is not used.
		owner.openSubscriptionsPage();
	}
}
