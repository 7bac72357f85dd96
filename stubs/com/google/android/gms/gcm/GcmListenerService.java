// Stand-in for Google Play services GCM (com.google.android.gms.gcm), which is not available here.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that receives downstream messages: each start hands the intent's "from" extra and its
 * extras to onMessageReceived.
 */
public abstract class GcmListenerService extends Service
{
	public void onMessageReceived(String from, android.os.Bundle data)
	{
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
			onMessageReceived(intent.getStringExtra("from"), intent.getExtras());
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
