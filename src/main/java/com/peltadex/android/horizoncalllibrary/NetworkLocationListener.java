/*
 * Passes each network-provider fix, run through CallManager.bestLastLocation with the manager's
 * location manager, to handleLocation. When a provider is disabled and CallManager reports no
 * provider enabled, call location tracking is turned off. Enabling and status changes are only
 * logged.
 */
package com.peltadex.android.horizoncalllibrary;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class NetworkLocationListener implements LocationListener
{
	@Override
	public void onLocationChanged(Location location)
	{
        Session.logDebug(CallManager.TAG, "Network Update Received!");
        CallManager.handleLocation(CallManager.bestLastLocation(CallManager.locationManager, location));
	}
	
	@Override
	public void onProviderDisabled(String provider)
	{
		if (!CallManager.isLocationProviderEnabled())
		{
			// Disable track call location
			SettingsStore
					.setBoolean(Setting.EnableTracking, false);
		}
		
	}
	
	@Override
	public void onProviderEnabled(String provider)
	{
        Session.logDebug(CallManager.TAG, "ProviderEnabled " + provider);

	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
        Session.logDebug(CallManager.TAG, "StatusChanged for " + provider + " - Status: " + status);

	}

}
