/*
 * Feeds fixes from a location provider into CallManager. Each new fix goes through
 * bestLastLocation, with the manager's location manager, before it reaches handleLocation. When a
 * provider is disabled and CallManager reports none enabled, call location tracking is switched
 * off. Enable and status changes are only logged.
 */
package com.peltadex.android.horizoncalllibrary;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class GpsLocationListener implements LocationListener
{
	
	@Override
	public void onLocationChanged(Location location)
	{
        Session.logDebug(CallManager.TAG, "GPS Update Received!");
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
