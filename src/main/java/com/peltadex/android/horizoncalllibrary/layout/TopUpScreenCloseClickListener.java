package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Listens for click on screen to close detail pane.
 *
 */
class TopUpScreenCloseClickListener implements View.OnClickListener 
{
	final SettingsFragment owner;

	/**
	 * Instantiates the object with the settings fragment.
	 * 
	 * @param settingsFragment the settings fragment that is being monitored.
	 */
	TopUpScreenCloseClickListener(SettingsFragment settingsFragment)
	{
		this.owner = settingsFragment;
	}

	/**
	 * Closes top-up pane when the screen is clicked.
	 */
	@Override
	public void onClick(View v)	
	{
		// Each click calls toggleOptions once; the clicked view is not used.
		owner.toggleOptions();
	}
}
