// Stand-in for Google Play services Instance ID (com.google.android.gms.iid), not available here.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Service told that the instance's tokens must be fetched again: each start calls onTokenRefresh. */
public class InstanceIDListenerService extends Service
{
	public void onTokenRefresh()
	{
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		onTokenRefresh();
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
