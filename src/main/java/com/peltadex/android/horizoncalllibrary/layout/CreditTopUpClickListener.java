package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Listens for click that starts a credit top-up.
 *
 */
class CreditTopUpClickListener implements View.OnClickListener 
{
	final SettingsFragment owner;

	/**
	 * Instantiates the object with the settings fragment.
	 * 
	 * @param settingsFragment the settings fragment that is being monitored.
	 */
	CreditTopUpClickListener(SettingsFragment settingsFragment)
	{
		this.owner = settingsFragment;
	}

	/**
	 * Starts a credit top-up when clicked.
	 */
	@Override
	public void onClick(View v)
	{
		// Same action as CreditTopUpAltClickListener; the clicked view is passed on to
		// CreditTopUp.
		owner.CreditTopUp(v);
	}
}
