package com.peltadex.android.horizoncalllibrary;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * IntentService that holds a partial wake lock from start() until handleIntent has run, so work
 * sent from a wake-up alarm finishes before the device sleeps again.
 */
public abstract class ServiceLauncher extends IntentService
{
	private static PowerManager.WakeLock wakeLock;

	public ServiceLauncher(String name)
	{
		super(name);
	}

	/**
	 * Does the service's work for one intent, on the worker thread.
	 */
	protected abstract void handleIntent(Intent intent);

	public static void start(Context context, Class serviceClass)
	{
		acquireLock(context);
		try
		{
			context.startService(new Intent(context, serviceClass));
		}
		catch (RuntimeException e)
		{
			synchronized (ServiceLauncher.class)
			{
				if (wakeLock != null && wakeLock.isHeld())
				{
					wakeLock.release();
				}
			}
			throw e;
		}
	}

	private static synchronized void acquireLock(Context context)
	{
		if (wakeLock == null)
		{
			PowerManager mgr = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ServiceLauncherWakeLock");
		}
		wakeLock.acquire();
	}

	@Override
	protected final void onHandleIntent(Intent intent)
	{
		try
		{
			handleIntent(intent);
		}
		finally
		{
			synchronized (ServiceLauncher.class)
			{
				if (wakeLock != null && wakeLock.isHeld())
				{
					wakeLock.release();
				}
			}
		}
	}
}
