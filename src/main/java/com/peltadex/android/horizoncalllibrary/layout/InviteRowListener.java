package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Listens for clicks on the invite row, which opens the invite page.
 *
 */
class InviteRowListener implements View.OnClickListener 
{
	final SettingsFragment owner;

	/**
	 * Instantiates the object with the settings fragment.
	 * 
	 * @param settingsFragment the settings fragment that is being monitored.
	 */
	InviteRowListener(SettingsFragment settingsFragment)
	{
		this.owner = settingsFragment;
	}

	/**
	 * Opens the invite page when the invite row is clicked.
	 */
	@Override
	public void onClick(View v)	
	{
		// Only forwards the click to openInvitePage; the clicked view is not used.
		owner.openInvitePage();
	}
}
