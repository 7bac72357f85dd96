package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Listens for clicks on the rent-number row, which opens the purchase-number page.
 *
 */
class RentNumberRowListener implements View.OnClickListener 
{
	final SettingsFragment owner;

	/**
	 * Instantiates the object with the settings fragment.
	 * 
	 * @param settingsFragment the settings fragment that is being monitored.
	 */
	RentNumberRowListener(SettingsFragment settingsFragment)
	{
		this.owner = settingsFragment;
	}

	/**
	 * Opens the purchase-number page when the rent-number row is clicked.
	 */
	@Override
	public void onClick(View v)	
	{
		// Only forwards the click to openPurchaseNumberPage; the clicked view is not used.
		owner.openPurchaseNumberPage();
	}
}
