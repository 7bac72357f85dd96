/*
 * Starts or stops location updates to match the activity's location toggle. If the toggle is on
 * but device location is off, it shows the location settings dialog instead.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.CallManager;

class ToggleCallClickListener implements View.OnClickListener
{
	final MoreActivity activity;
	
	ToggleCallClickListener(final MoreActivity act)
	{
		this.activity = act;
	}
	
	public void onClick(View v) //Enable/Disable Location Service
	{
		if (activity.locationToggle.isChecked())
		{   
			if (activity.isLocationEnabled()) 
			{
				CallManager.startLocationUpdates();
			}
			else 
			{
				activity.showLocationSettingsDialog();
			}
		}
		else 
		{
			CallManager.stopLocationUpdates();
		} 
	}
}
