// Stand-in for Google Play services GCM (com.google.android.gms.gcm), which is not available here.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver of the c2dm RECEIVE broadcast. The library's own step (handing the message to the
 * app's GcmListenerService) is not needed here: subclasses read the payload themselves.
 */
public class GcmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
