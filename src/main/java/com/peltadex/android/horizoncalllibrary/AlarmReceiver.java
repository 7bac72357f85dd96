package com.peltadex.android.horizoncalllibrary;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the polling broadcast ACTION. CallManager sends it once right after registering this
 * receiver; that first one sets up the repeating alarm that sends it again (PollingScheduler), and
 * every one hands the polling work to AppService.
 */
public class AlarmReceiver extends BroadcastReceiver
{
	public static final String ACTION = "com.peltadex.android.horizoncall.AlarmReceiver";
	private static boolean scheduled = false;
	private final PollingPolicy policy = new PollingScheduler();

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (!scheduled)
		{
			Intent alarmIntent = new Intent(ACTION).setPackage(context.getPackageName());
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
			policy.schedule((AlarmManager) context.getSystemService(Context.ALARM_SERVICE), pendingIntent, context);
			scheduled = true;
		}
		policy.sendWork(context);
	}
}
