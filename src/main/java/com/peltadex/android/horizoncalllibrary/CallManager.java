/*
 * Keeps the push registration task alive, watches contacts, connectivity and a self-sent alarm
 * broadcast, and stores location fixes into settings. Most state is static so receivers, listeners
 * and other classes reach it without a service instance. onCreate must run first: it gives Session
 * its context and sets locationManager, which the location start and stop calls use without a null
 * check. onStartCommand fills default hosts, creates the registration task if none exists,
 * registers the observer and receivers and then sets serviceRunning; onDestroy undoes these,
 * stopping the task first.
 */
package com.peltadex.android.horizoncalllibrary;

import android.app.Service;
import com.peltadex.android.horizoncalllibrary.messaging.MessageTaskBase;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.provider.ContactsContract;

import com.peltadex.android.horizoncalllibrary.call.PushRegistrationTask;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.SettingsFragment;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;

import java.util.Calendar;

public class CallManager  extends Service
{
	static final String TAG = CallManager.class.getName();
	/**
	 * Bumped only through incrementCounter, which also stamps lastUpdate with the current time.
	 */
	protected static int counter = 0;
	protected static boolean serviceRunning;
	protected static Calendar lastUpdate;
	protected static Calendar createdAt;
	protected static long lastCheckTime;
	protected static LocationManager locationManager;
	protected static boolean locationUpdatesActive = false;
	/**
	 * Single final listener instances, so stopLocationUpdates removes exactly the objects
	 * startLocationUpdates registered.
	 */
	protected static final LocationListener gpsListener = new GpsLocationListener();
	protected static final LocationListener networkListener = new NetworkLocationListener();
	public static PushRegistrationTask registrationThread;
	public static boolean callbackEnabled;
	public static boolean contactsSynced = false;
	public static int phoneContactCount = 0;
	/** True while the main screen is not in front (set by MainActivity.onPause/onResume). */
	public static boolean inBackground = false;
	protected static int pendingCount = -1;
	/** Message sends that wait for the one in flight; flushed when a send succeeds. */
	public static final java.util.Queue<MessageTaskBase> pendingMessages = new java.util.concurrent.ConcurrentLinkedQueue<MessageTaskBase>();
	
	/**
	 * Both are built with this service; the observer is registered in onStartCommand and the
	 * connection receiver in registerConnectionReceiver.
	 */
	private ContentObserver contentObserver = new NetworkTypeObserver(this);
	protected BroadcastReceiver connectionReceiver = new ConnectivityReceiver(this);
	/**
	 * Null until registerAlarmReceiver creates it, so it is registered at most once between create
	 * and destroy.
	 */
	private BroadcastReceiver alarmReceiver;
	
	private final IBinder binder = new CallBinder(this);

	/**
	 * Returns the newest last known location over all providers that is also more accurate
	 * than the best one found so far, or the given location if none is.
	 * */
	protected static Location bestLastLocation(LocationManager mgr, Location location)
    {
		// A provider's fix replaces the current best only if it is both newer and has a smaller
		// accuracy radius. Example: start at 1000 ms, 50 m; provider A at 2000 ms, 30 m wins;
		// provider B at 3000 ms, 40 m is newer but less accurate, so A stays. location must not be
		// null.
		long minTime = location.getTime();
		float minAccuracy = location.getAccuracy();
		Location bestResult = location;

		for (String provider : mgr.getAllProviders())
		{
			Location currentResult = mgr.getLastKnownLocation(provider);
			if (currentResult != null)
			{
				float accuracy = currentResult.getAccuracy();
				long time = currentResult.getTime();

				if (time > minTime && accuracy < minAccuracy)
				{
					bestResult = currentResult;
					minTime = time;
					minAccuracy = accuracy;
				}
			}
		}
		return bestResult;
    }
	
	public static void sendPendingMessages()
	{
		// Sends at most one queued task per call; the rest wait for later calls.
		MessageTaskBase next = pendingMessages.poll();
		if (next != null)
		{
			next.send();
		}
	}

	public static void incrementCounter()
	{
		counter ++;
		lastUpdate = Calendar.getInstance();
	}

	protected static void handleLocation(Location location) 
	{
		
		if (location == null)
		{
			Session.logDebug(TAG, "Location was null!");
			return;
		}
		
		String provider = location.getProvider();
		float accuracy = location.getAccuracy();
		// Latitude, longitude and altitude are narrowed from double to float before storage,
		// keeping about seven significant digits.
		float latitude = (float)location.getLatitude();
		float longitude = (float)location.getLongitude();
		float bearing = location.getBearing();
		float speed = location.getSpeed();
		float altitude = (float)location.getAltitude();
		long timestamp = location.getTime();
		
        // The calendar is built only to format the fix time for the log line.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);

		String dateTime = DateFormatter.format(calendar);
		
		// Provider names map case-insensitively to codes 0 to 4; any other name stores -1.
		int providerCode = -1;
		if (provider.equalsIgnoreCase("gps")) providerCode = 0;
		else if (provider.equalsIgnoreCase("network")) providerCode = 1;
		else if (provider.equalsIgnoreCase("passive")) providerCode = 2;
		else if (provider.equalsIgnoreCase("fused")) providerCode = 3;
		else if (provider.equalsIgnoreCase("hybrid")) providerCode = 4;

		
		SettingsStore.setInt(Setting.GPSProvider, providerCode);
		SettingsStore.setFloat(Setting.GPSLatitude, latitude);
		SettingsStore.setFloat(Setting.GPSLongitude, longitude);
		SettingsStore.setFloat(Setting.GPSAccuracy, accuracy);
		SettingsStore.setFloat(Setting.GPSBearing, bearing);
		SettingsStore.setFloat(Setting.GPSSpeed, speed);
		SettingsStore.setFloat(Setting.GPSAltitude, altitude);

		Session.logDebug(TAG, provider + ": " + latitude + ", " + longitude + " (" + accuracy + ") " + bearing + " @ " + speed + " [" + dateTime + "]");
		// Each stored fix turns automatic registration back on; nothing happens if no task exists.
		setRegistrationActive(true);
	}

	public static void setRegistrationActive(boolean active)
	{
		if (registrationThread != null)
			registrationThread.setAutoRegister(active);
	}
	
	public static boolean isRegistrationRunning()
	{
		boolean isRunning = false;

		if (registrationThread == null)
			Session.logDebug(TAG, "RegistrationThread was null!");
		else
		{

			//if it's still running, that's all that matters
			AsyncTask.Status status = registrationThread.getStatus();
			
			// Only RUNNING yields true; PENDING and FINISHED tasks, and a null task, yield false.
			// A RUNNING result also requests a task reset and a settings screen update, so this
			// check has side effects.
			if (status != AsyncTask.Status.PENDING && status != AsyncTask.Status.FINISHED)
			{	
				if (status == AsyncTask.Status.RUNNING)
				{
					Session.logDebug(TAG, "Status RegistrationThread: Running fine.");
					PushRegistrationTask.requestReset();
					SettingsFragment.requestScreenUpdate();
					isRunning = true;
				}
				else
				{
					Session.logDebug(TAG, "Status RegistrationThread: Unknown!");
				}
			}
		}

		return isRunning;
	}

	public static void updateLastCheckTime()
	{
		lastCheckTime = System.currentTimeMillis();
	}
	
	protected static boolean isLocationProviderEnabled()
	{
		boolean retVal = false;
		
		// Returns true when either the network or the GPS provider is enabled, and false before
		// onCreate has set locationManager.
		if (locationManager != null)
		{
			boolean gpsEnabled = false;
			boolean netEnabled = false;
			gpsEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			netEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			
			retVal = (gpsEnabled || netEnabled);
		}
		
		return retVal;
	}

    public static void startLocationUpdates()
    {
    	// A stored value of 0 or less falls back to 100. The value goes into the minimum-distance
    	// argument in metres, and minTime 0 sets no time limit, so updates are spaced by distance
    	// only.
    	int updateInterval = SettingsStore.getInt(Setting.TrackingUpdateInterval);
    	
    	if (updateInterval <= 0)
    		updateInterval = 100;
    	
    	long minTime = 0;
    	
    	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, updateInterval, gpsListener);
    	locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, updateInterval, networkListener);
    }

    public static void stopLocationUpdates()
    {

    	locationManager.removeUpdates(gpsListener);
    	locationManager.removeUpdates(networkListener);
    }
    
    public static void startRegistrationThread()
    {
		// Replaces the static task reference with a fresh task and starts it at once.
		registrationThread = new PushRegistrationTask();
		Void[] params = new Void[] { };
		registrationThread.executeTask(params);
    }
    
    /**
     * Called by the registration loop before each node logon: a service started at boot runs
     * without MainActivity, so the session's identity and call router are loaded here then.
     */
    public static void initialize()
    {
    	// A null Session.appName is taken as the sign that the session is not yet initialised, so
    	// later calls do nothing.
    	if (Session.appName == null)
    		Session.initialise();
    }
    
    public static boolean isServiceRunning()
    {
    	return serviceRunning;
    }
    
	protected void registerConnectionReceiver()
	{
	    try
		{
	    	// If tracking is enabled, location updates start here too; any failure, including an
	    	// unset locationManager, is only logged.
	    	registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

	    	if (SettingsStore.getBoolean(Setting.EnableTracking))
	    		startLocationUpdates();

		}
	    catch (Exception e)
	    {
			Session.logError(TAG, "RegisterReceiver", e);
	    }
	}

	protected void syncDirtyContacts()
	{
        String id = null;
        
        // Stores an individual contact's contact identifier
        long contactId = 0;
		
		/* Create a query that:
        * - Searches for raw contacts that have a DIRTY column value of "1"
		 */
		Cursor dirtyContacts =
		this.getContentResolver().query(
				ContactsContract.RawContacts.CONTENT_URI,
		 new String[] {
				ContactsContract.RawContacts.CONTACT_ID,
			    ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY,
			    ContactsContract.RawContacts.DIRTY },
			    
			    // The search criteria - a DIRTY column that equals 1
			    ContactsContract.RawContacts.DIRTY + "=?",
			    new String[] { String.valueOf(1) }, null);
		
        // The number of records in the Cursor (the number of dirty contacts)
        int numDirtyContacts = dirtyContacts.getCount();
                
        // Loops over the retrieved rows
        while (dirtyContacts.moveToNext())
        {
        	//grab the ID
            id = dirtyContacts.getString(0);
        	Session.logDebug(TAG, "ID: " + id);
            
            // Gets the contact's contact ID
            contactId = dirtyContacts.getLong(0);
            
            // Gets the contact's display name
            String lookupKey = dirtyContacts.getString(1);
            // Column 1 of the projection is the display name, kept in lookupKey; column 0,
            // CONTACT_ID, fills both id and contactId.
            String decodedName = "";

            // Names NameConverter accepts are converted; if conversion throws, an empty decoded
            // name is saved rather than skipping the contact.
            if (NameConverter.needsConversion(lookupKey))
            {
	            try 
	            {
					decodedName = NameConverter.convert(lookupKey);
				} 
	            catch (a.a.a.a.a.a_2 e) 
	            {
	            	decodedName = "";
				}
            }
            else
            	decodedName = lookupKey;
                        
            // Each dirty row is saved with raw name, decoded name and app-user status; the DIRTY
            // flag is not reset in this method, so the same rows match the next query.
            Session.saveContact(contactId, lookupKey, decodedName, Session.isAppUserByContactId(this, contactId));
        }
        dirtyContacts.close();
	}
	
	public int countPhoneContacts()
	{
		int count = 0;
		Cursor cursor = null;
		try
		{
	        // Counts rows in the phone data table, so a contact with two numbers counts twice; any
	        // exception, including a null cursor, gives -1.
	        cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
	        count = cursor.getCount();
		}
		catch (Exception e)
		{
			count = -1;
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return count;
	}
	
	protected void unregisterConnectionReceiver()
	{
		try
		{
			// If unregistering throws, for example because the receiver was never registered,
			// location updates are not stopped either.
			unregisterReceiver(connectionReceiver);
			stopLocationUpdates();
		}
		catch (Exception e)
		{
			Session.logError(TAG, "Unable to unregister ConnectionReceiver", e);
		}
	}
	
	protected void registerAlarmReceiver()
	{
		// The filter and the kick-off broadcast use the same action, which lets the immediate
		// broadcast reach the receiver. The receiver is registered once, but every call sends one
		// broadcast.
		IntentFilter filter = new IntentFilter("com.peltadex.android.horizoncall.AlarmReceiver");
		
		if (alarmReceiver == null)
		{
			alarmReceiver = new AlarmReceiver();
			// From Android 13 a receiver of the app's own (non-system) broadcasts must say it is not exported.
			if (Build.VERSION.SDK_INT >= 33)
				registerReceiver(alarmReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			else
				registerReceiver(alarmReceiver, filter);
		}
        
        //kick it off right away!
        sendBroadcast(new Intent("com.peltadex.android.horizoncall.AlarmReceiver")); 
	}
	
	@Override
	public IBinder onBind(Intent arg0) 
	{
		// Every bind gets the same CallBinder, which holds this service.
		return binder;
	}

	@Override
	public void onCreate() 
	{
		try
		{
			Session.setContext(this);
			createdAt = Calendar.getInstance();		
			// The location manager is fetched only here; starting and stopping location updates
			// depend on it being set.
			locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		}
		catch (Exception e)
		{
			Session.logError(TAG, "Create CallService Failed.", e);
		}
	}

	@Override
	public void onDestroy() 
	{
		try
		{
			// The task is stopped before the receivers are removed. serviceRunning is cleared only
			// if every step succeeds.
			if (registrationThread != null)
				registrationThread.stop();
			registrationThread = null;
			
			if (alarmReceiver != null)
				unregisterReceiver(alarmReceiver);
			alarmReceiver = null;
			getContentResolver().unregisterContentObserver(contentObserver);
			unregisterConnectionReceiver();
			serviceRunning = false;
		}
		catch (Exception e)
		{
			Session.logError(TAG, "Destroying Service Failed:", e);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		try
		{
                // Default hosts are written only when the stored values are empty, so hosts
                // already set survive restarts.
                String serverIp = SettingsStore.getString(Setting.ServerIP);
                if(StringUtils.isEmpty(SettingsStore.getString(Setting.ServerIPFailover))){
                    SettingsStore.setString(Setting.ServerIPFailover, CallRouter.failoverHost);
                }

                if(StringUtils.isEmpty(serverIp)){
                    SettingsStore.setString(Setting.ServerIP, CallRouter.primaryHost);
                }

            // Only the first start after the service is created creates the task; later starts reuse it.
            if(CallManager.registrationThread == null){
                        CallManager.registrationThread = new PushRegistrationTask();
                        CallManager.registrationThread.executeTask(new Void[] { });
            }

			
			// Recounted on every start command.
			phoneContactCount = countPhoneContacts();
			// Contact changes reach NetworkTypeObserver only once it is registered.
			if (!serviceRunning)
				getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contentObserver);
			registerAlarmReceiver();
			registerConnectionReceiver();
			// Set only after every step above completes without throwing; the observer
			// registration is guarded by this flag.
			serviceRunning = true;
		}
		catch (Exception e)
		{
			Session.logError(TAG, "Service onStart Failed.", e);
		}
		// START_STICKY asks the system to recreate the service after it is killed; such a restart
		// may pass a null intent, which this method never reads.
		return START_STICKY;
	}

}
