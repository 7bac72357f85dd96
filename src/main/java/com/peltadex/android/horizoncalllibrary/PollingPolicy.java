package com.peltadex.android.horizoncalllibrary;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

/**
 * How the background polling runs: the alarm that wakes the app and the work done on each wake.
 */
public interface PollingPolicy
{
	long getInterval();

	void schedule(AlarmManager pollingAlarm, PendingIntent pendingServiceIntent, Context context);

	void sendWork(Context context);
}
