/*
 * Handles connectivity broadcasts. It stores the active network's type in
 * CallManager.pendingCount, or -1 when no network is active. It marks the shared registration task
 * logged out when the network is lost and logged in when it returns, creating and starting that
 * task on the first connection. In advert mode, when no speech is active, it also posts a rejoin
 * delayed by the RejoinPause setting. Any exception is logged, the charge calculator's status code
 * is set to -2 and a settings screen update is requested.
 */
package com.peltadex.android.horizoncalllibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.peltadex.android.horizoncalllibrary.call.IpCallTask;
import com.peltadex.android.horizoncalllibrary.call.PushRegistrationTask;
import com.peltadex.android.horizoncalllibrary.layout.SettingsFragment;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;

class ConnectivityReceiver extends BroadcastReceiver
{
	final CallManager manager;
	ConnectivityReceiver ( CallManager mgr) {
		manager = mgr;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			Session.logDebug(CallManager.TAG, "Connection Update Received...");

			ConnectivityManager cManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when no network is active, which selects the
			// disconnect branch below.
			NetworkInfo networkInfo = cManager.getActiveNetworkInfo();
			// Handle your connectivity state here
			if (networkInfo == null)
			{
				// No active network
				CallManager.pendingCount = -1;
				Session.logDebug(CallManager.TAG, "No active networks found. Disconnecting polling socket.");
				if (CallManager.registrationThread != null)
				{
					// The task is kept and only marked logged out, so the next connection reuses
					// it through setLoggedIn(true).
					CallManager.registrationThread.setLoggedIn(false);
				}
			} else
			{
				CallManager.pendingCount = networkInfo.getType();

				Session.logDebug(CallManager.TAG, "Connected to " + networkInfo.getTypeName());

				Session.logDebug(CallManager.TAG, "Connecting...");
				Session.logDebug(CallManager.TAG, "New Connection->");



				// RejoinPause is in seconds, e.g. 5 gives a 5000 ms pause.
				int connectionPause = SettingsStore.getInt(Setting.RejoinPause);

                // Wait for the configured pause, then trigger a rejoin
                if (Session.isAdvertMode() && !IpCallTask.isSpeechActive())
                {
					// Set before the pause, so another broadcast during it skips this block.
					IpCallTask.setSpeechActive(true);
					Session.logDebug(CallManager.TAG, "Wifi state change detected.  Triggering rejoin in " + connectionPause + " seconds ...");
					long sleep = connectionPause * 1000;
					// Posted, as onReceive runs on the main thread, which must not wait out the pause.
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							IpCallTask.requestRejoin();
						}
					}, sleep);

                }

				// Only the first connection creates and starts the task. It lives in a static
				// field, so later broadcasts take the reconnect branch instead.
				if (CallManager.registrationThread == null)
				{
                    Session.logDebug(CallManager.TAG, "Creating the socket->");
					CallManager.registrationThread = new PushRegistrationTask();
					CallManager.registrationThread.executeTask(new Void[0]);


				} else
				{
                    Session.logDebug(CallManager.TAG, "Reconnecting->");

					CallManager.registrationThread.setLoggedIn(true);
				}
			}
		} catch (Exception e)
		{
			Session.logError("BroadcastReceiver", "onReceive", e);
			CallRouter.chargeCalculator.setStatusCode(-2);
			SettingsFragment.requestScreenUpdate();
		}
	}
}
