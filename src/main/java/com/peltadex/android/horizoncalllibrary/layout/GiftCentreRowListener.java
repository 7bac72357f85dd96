package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Listens for click within top-up gift centre option, that opens top-up gift centre page.
 *
 */
class GiftCentreRowListener implements View.OnClickListener 
{
	final SettingsFragment owner;

	/**
	 * Instantiates the object with the settings fragment.
	 * 
	 * @param settingsFragment the settings fragment that is being monitored.
	 */
	GiftCentreRowListener(SettingsFragment settingsFragment)
	{
		this.owner = settingsFragment;
	}

	/**
	 * Opens top-up gift centre page when button is clicked.
	 */
	@Override
	public void onClick(View v)	
	{
		// Only forwards the click to openGiftCentre; the clicked view is not used here.
		owner.openGiftCentre();
	}
}
