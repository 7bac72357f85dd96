/*
 * Handles a dialog button by opening the system location source settings screen for a result.
 * MoreActivity gets control back under LOCATION_SETTINGS_REQUEST when the user returns from that
 * screen.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class LocationSettingsDialogListener implements DialogInterface.OnClickListener
{
	final MoreActivity activity;
	
	LocationSettingsDialogListener(final MoreActivity act)
	{
		this.activity = act;
	}
	
	public void onClick(final DialogInterface dialog, final int id) 
	{
		final Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		
		// request code for the location settings result
	    activity.startActivityForResult(viewIntent,MoreActivity.LOCATION_SETTINGS_REQUEST);
	}
}
