/*
 * Stores the bound call service's manager in MoreActivity's static callManager field on connect
 * and clears it on disconnect, logging each change.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.peltadex.android.horizoncalllibrary.CallBinder;
import com.peltadex.android.horizoncalllibrary.Session;

class ServiceConnectionListener implements ServiceConnection
{
	final MoreActivity activity;
	
	ServiceConnectionListener(final MoreActivity act)
	{
		this.activity = act;
	}
	
	public void onServiceConnected(final ComponentName className,final IBinder localBinder)  
	{
		// The binder is cast to CallBinder, so the bound service must return that binder type or
		// this throws ClassCastException.
		MoreActivity.callManager = ((CallBinder)localBinder).getManager();
		
		Session.logDebug(MoreActivity.TAG, "Call Service Connected");
	}
	 
	public void onServiceDisconnected(final ComponentName className) 
	{
		// After a disconnect, readers of callManager see null until the service connects again.
		MoreActivity.callManager = null;
		
		Session.logDebug(MoreActivity.TAG, "Call Service has Crashed.");
	}
};
