package com.peltadex.android.horizoncalllibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try 
		{
			// Nothing else has given the session a context in a process started for the boot.
			Session.setContext(context);
			Session.logDebug("Booter", "Resetting licence check");
			// Each boot clears the stored licence result so it is checked again, then starts
			// CallManager.
			SettingsStore.setBoolean(Setting.LicenceCheckSuccessful, false);
			context.startService(new Intent(context, CallManager.class));

		} 
		catch (Exception e) 
		{
			Session.logError("BootReceiver", "Exception", e);
		}
	}
}
