/*
 * Polling policy: schedule arms a repeating alarm that fires the given intent, and sendWork starts
 * AppService through ServiceLauncher.
 */
package com.peltadex.android.horizoncalllibrary;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

public class PollingScheduler implements PollingPolicy
{
	protected static final String TAG = PollingScheduler.class.getName();

	@Override
	public long getInterval()
	{
		// 600000 ms, i.e. ten minutes.
		return 10 * 60 * 1000;
	}

	/**
	 * ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device. The
	 * first firing is 300000 ms from now.
	 */
	@Override
	public void schedule(AlarmManager pollingAlarm,
			PendingIntent pendingServiceIntent, Context context)
	{
		// Set repeating alarm timer fires every 5 minutes
		pollingAlarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + (5 * 60 * 1000), (5 * 60 * 1000), pendingServiceIntent);
	}

	@Override
	public void sendWork(Context context)
	{
        Session.logDebug(TAG, "Sending Work:");
		// Start the app service
		ServiceLauncher.start(context, AppService.class);
	}
}
