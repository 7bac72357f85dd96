/*
 * Background service whose handleIntent, for each intent, logs when the push registration task is
 * not running and then runs a contact table rebuild; the static running flag is set on each start
 * command and cleared on destroy.
 */
package com.peltadex.android.horizoncalllibrary;

import android.content.Intent;

import com.peltadex.android.horizoncalllibrary.call.ContactTableBuilder;

public class AppService extends ServiceLauncher
{
	public static final String TAG = AppService.class.getName();
	public static boolean running = false;

	/**
	 * Performs the service work for each incoming intent.
	 */
	@Override
	protected void handleIntent(Intent intent)
	{
		try
		{
			if (!CallManager.isRegistrationRunning())
				Session.logDebug(TAG, "RegisterThread was down. Restarting...");
			
			Void[] params = new Void[] { };
			new ContactTableBuilder(false).runRebuild(params);
		}
		catch (Exception e)
		{
			// Any exception is only logged, so a failed rebuild never escapes the service.
			Session.logError(TAG, "Exception during Ping()", e);
		}
	}

	@Override
	public void onDestroy()
	{
		running = false;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		running = true;
		return super.onStartCommand(intent, flags, startId);
	}

	public AppService()
	{
		super("AppService");
	}
}
