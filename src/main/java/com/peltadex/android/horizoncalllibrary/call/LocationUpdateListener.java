/*
 * Receives provider updates for a LocationTask, writing each new fix's coordinates straight into
 * the owner's latitude and longitude fields; provider and status changes are only logged.
 */
package com.peltadex.android.horizoncalllibrary.call;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.peltadex.android.horizoncalllibrary.Session;

public class LocationUpdateListener implements LocationListener
{
	final LocationTask owner;

	public LocationUpdateListener(LocationTask owner)
	{
		this.owner = owner;
	}

	@Override
	public void onLocationChanged(Location location)
	{
		try
		{
			// Accuracy is not copied, and updateLocation overwrites these fields when it accepts a
			// fix.
			owner.latitude = location.getLatitude();
			owner.longitude = location.getLongitude();
		}
		catch (Exception ex)
		{
			Session.logError(LocationTask.logTag, "onLocationChanged error", ex);
		}
	}

	@Override
	public void onProviderDisabled(String provider)
	{
		Session.logDebug("OnProviderDisabled", "OnProviderDisabled");
	}

	@Override
	public void onProviderEnabled(String provider)
	{
		Session.logDebug("onProviderEnabled", "onProviderEnabled");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
		Session.logDebug("onStatusChanged", "onStatusChanged");
	}
}
