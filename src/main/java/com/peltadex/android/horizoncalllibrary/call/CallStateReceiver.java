/*
 * Relays phone-state broadcasts to an IpCallTask, putting its call on hold when the phone starts
 * ringing and resuming it when the phone returns to idle.
 */
package com.peltadex.android.horizoncalllibrary.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

class CallStateReceiver extends BroadcastReceiver
{
	final IpCallTask owner;

	CallStateReceiver(IpCallTask owner)
	{
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.hasExtra(TelephonyManager.EXTRA_STATE))
		{
			String extraState = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
			// Other states, such as off-hook, change nothing.
			if (extraState.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING))
			{
				owner.holdCall();
			}
			else if (extraState.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE))
			{
				owner.resumeCall();
			}
		}
	}
}
