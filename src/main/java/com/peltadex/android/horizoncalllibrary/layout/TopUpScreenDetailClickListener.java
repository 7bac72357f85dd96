package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Listens for click on services detail pane.
 *
 */
class TopUpScreenDetailClickListener implements View.OnClickListener 
{
	final SettingsFragment owner;

	/**
	 * Instantiates the object with the settings fragment.
	 * 
	 * @param settingsFragment the settings fragment that is being monitored.
	 */
	TopUpScreenDetailClickListener(SettingsFragment settingsFragment)
	{
		this.owner = settingsFragment;
	}

	/**
	 * Passes the click to the settings fragment.
	 */
	@Override
	public void onClick(View v)	
	{
		// Forwards the clicked view unchanged to onSettingsClick, which handles it.
		owner.onSettingsClick(v);
	}
}
