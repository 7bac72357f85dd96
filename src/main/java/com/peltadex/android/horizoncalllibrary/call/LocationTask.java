/*
 * Obtains a location fix behind a progress dialog and saves it. onPreExecute, on the UI thread,
 * checks the GPS and network providers, registers a LocationUpdateListener for each enabled one
 * and shows the dialog. doInBackground then polls updateLocation until it reports success or the
 * cancelled flag is set. showResult and onCancelled both end in stopUpdates. The result codes are
 * -1 for GPS disabled, 0 for an interrupted sleep and 1 otherwise.
 */
package com.peltadex.android.horizoncalllibrary.call;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;

public abstract class LocationTask extends ActivityAsyncTask
{
	final static String logTag = LocationTask.class.getName();
	public LocationManager locationManager;
	/**
	 * The field is volatile because the UI thread sets it while the background loop reads it.
	 */
	protected volatile boolean cancelled = false;
	protected ProgressDialog progressDialog = null;	
	public LocationUpdateListener gpsListener;
	public LocationUpdateListener networkListener;
	public double latitude = 0;
	public double longitude = 0;
	/** The stored fix's accuracy radius in metres. */
	public float accuracy = 0;
	public static String mapsUrl = "https://maps.google.com/maps?";

	protected static int zoomLevel = 17;
	protected static final String pageTitle = StringResources.locationTitle;
	
	protected boolean gpsEnabled = false;
	protected boolean networkEnabled = false;
	
	public LocationTask(Activity activity)
	{
		super(activity, false);
	}

	protected Integer doInBackground(String... args)
	{
		Integer result = 0;
		if (!gpsEnabled)
		{
			// GPS off gives -1 at once, even when the network provider is enabled.
			result = -1;
		}
		else
		{
			result = acquireLocation(args);
		}
		return result;
	}
	
	// Polls the last known location once a second until a precise fix is stored or the task is cancelled.
	protected Integer acquireLocation(String... args)
	{
		// The result stays 1 when the loop ends through the cancelled flag, so a cancel and a
		// found fix return the same code.
		Integer result = 1;
		while (!cancelled)
		{
			try
			{
				if (updateLocation())
				{
					break;
				}
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				// cancel(true) interrupts this sleep; AsyncTask then calls onCancelled instead of
				// onPostExecute, so this 0 is not shown.
				Session.logError(logTag, "Error in Thread.sleep", e);
				result = 0;
				break;
			}
		}
		return result;
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		return doInBackground((String[]) params);
	}
	
	@Override
	protected void onCancelled()
	{
		Session.logDebug(logTag, "Cancelled by user.");
		stopUpdates();
	}

	@Override
	protected void onPostExecute(Object result)
	{
		showResult((Integer) result);
	}
	
	protected void showResult(Integer result)
	{
		stopUpdates();
		if (result == -1)
		{
			MainActivity.showErrorDialog(getActivity(), StringResources.gpsDisabledMessage);
		}
		else if (result == 0)
		{
			MainActivity.showErrorDialog(getActivity(), StringResources.locationErrorMessage);
		}		
	}
	
	@Override
	protected void onPreExecute()
	{

		// With no live context nothing is registered and locationManager stays null.
		// doInBackground then returns -1 because gpsEnabled is still false, and stopUpdates finds
		// no listeners to remove.
		Context context = (Context) activityRef.get();
		if (context != null)
		{
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

			try
			{
				gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			}
			catch (Exception ex)
			{
				Session.logError(logTag, "GPS is disabled.", ex);
			}
			try
			{
				networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			}
			catch(Exception ex)
			{
				Session.logError(logTag, "Network is disabled.", ex);
			}

			if (gpsEnabled)
			{
				gpsListener = new LocationUpdateListener(this);
				// Zero minimum time and distance ask for every update the provider produces.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
			}
	
			if (networkEnabled)
			{
				networkListener = new LocationUpdateListener(this);
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
			}
			
			progressDialog = new ProgressDialog(context);
			progressDialog.setOnKeyListener(new CancelKeyListener(this));
			progressDialog.setMessage(StringResources.findingLocationMessage);
			progressDialog.setIndeterminate(true);
			// Touches outside the dialog and its own back handling do not dismiss it;
			// CancelKeyListener consumes the back key and cancels the task.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	// Picks the newer of the network and GPS fixes and stores it when it is accurate to within 100 metres.
	protected boolean updateLocation()
	{
		boolean result = false;
		Location nloc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		Location gloc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location loc = null;

		if (nloc != null && gloc != null)
		{
			// A strictly newer network fix wins; equal times pick GPS.
			if (nloc.getTime() > gloc.getTime())
			{
				Session.logDebug(logTag, "Network used based on time.");
				loc = nloc;
			}
			else
			{
				Session.logDebug(logTag, "GPS used based on time.");
				loc = gloc;
			}
		}
		else if (nloc == null && gloc == null)
		{
			Session.logDebug(logTag, "No info available.");
			loc = null;
		}
		else if (nloc == null)
		{
			Session.logDebug(logTag, "GPS used as no network available.");
			loc = gloc;
		}
		else if (gloc == null)
		{
			Session.logDebug(logTag, "Network used as no GPS available.");
			loc = nloc;
		}

		// A latitude or longitude of exactly 0 is treated as no fix.
		if (loc != null && loc.getLatitude() != 0 && loc.getLongitude() != 0)
		{
			Session.logDebug(logTag, "Accuracy was " + loc.getAccuracy());
			// For example, a network fix at time 2000 with accuracy 150 and a GPS fix at 1500 with
			// accuracy 20 select the newer network fix. It fails this test, so the call returns
			// false and the loop tries again.
			if (loc.hasAccuracy() && loc.getAccuracy() < 100)
			{
				latitude = loc.getLatitude();
				longitude = loc.getLongitude();
				accuracy = loc.getAccuracy();
				// The settings keep the coordinates as floats, narrowed from the doubles held in
				// the fields.
				float lat = (float)latitude;
				float lng = (float)longitude;
				SettingsStore.setFloat(Setting.GPSLatitude, lat);
				SettingsStore.setFloat(Setting.GPSLongitude, lng);
				result = true;
			}
		}
		return result;
	}
	
	protected void stopUpdates()
	{
		// Setting the flag also ends the polling loop if it is still running.
		cancelled = true;
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
		
		if (gpsListener != null)
		{
			locationManager.removeUpdates(gpsListener);
		}
		
		if (networkListener != null)
		{
			locationManager.removeUpdates( networkListener);
		}
	}
}
