package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Passes clicks to the subscriptions handler of the settings fragment.
 *
 */
class TopUpScreenPickClickListener implements View.OnClickListener 
{
	final SettingsFragment owner;

	/**
	 * Instantiates the object with the settings fragment.
	 * 
	 * @param settingsFragment the settings fragment that is being monitored.
	 */
	TopUpScreenPickClickListener(SettingsFragment settingsFragment)
	{
		this.owner = settingsFragment;
	}

	/**
	 * Passes the click to the subscriptions handler.
	 */
	@Override
	public void onClick(View v)	
	{
		// Forwards the clicked view unchanged to onSubscriptionsClick, which decides what to do
		// with it.
		owner.onSubscriptionsClick(v);
	}
}
