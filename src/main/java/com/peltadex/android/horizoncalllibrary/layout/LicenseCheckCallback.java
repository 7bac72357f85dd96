/*
 * Receives the licensing library's verdict and acts on it. Both allow and dontAllow call
 * refreshLicenseStatus, which reads the stored licensing policy values and copies them into
 * Session. Allow marks the licence check successful in SettingsStore. A RETRY denial is marked
 * successful too, while any other denial flags MainActivity and shows the upgrade dialog. An
 * application error shows the finish-app dialog.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.PreferenceObfuscator;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;

import java.security.SecureRandom;
import java.util.Calendar;

class LicenseCheckCallback implements LicenseCheckerCallback
{
	final MainActivity activity;
	
	public void refreshLicenseStatus()
	{
		// The 20-byte salt is made once with SecureRandom and kept in MainActivity.salt, so later
		// calls reuse it.
		if (MainActivity.salt == null)
		{
			SecureRandom random = new SecureRandom();
			MainActivity.salt = new byte[20];
			random.nextBytes(MainActivity.salt);
		}

		final String mDeviceId = Session.deviceId;

		final AESObfuscator mLicenseChecker = new AESObfuscator(MainActivity.salt, activity.getPackageName(), mDeviceId);

		final SharedPreferences preferences = activity.getSharedPreferences("com.android.vending.licensing.ServerManagedPolicy", Context.MODE_PRIVATE);
		final PreferenceObfuscator serverPolicy = new PreferenceObfuscator(preferences, mLicenseChecker);
		// An absent last response defaults to Policy.RETRY; the stored string is parsed as an int,
		// so a non-numeric value throws NumberFormatException.
		final int retryCount = Integer.parseInt(serverPolicy.getString("lastResponse", Integer.toString(Policy.RETRY)));

		// A missing validity timestamp defaults to 0, which the calendar reads as the epoch.
		final long validityTimestamp = Long.parseLong(serverPolicy.getString("validityTimestamp", "0"));

		final Calendar c = Calendar.getInstance();
		c.setTimeInMillis(validityTimestamp);

		final String timeStamp = DateFormatter.format(c);

		// The results go into shared Session fields and are not returned to the caller.
		Session.retryCount = retryCount;
		Session.pushToken = timeStamp;

		Session.logDebug(MainActivity.logTag, "Timestamp: " + timeStamp);
	}
	
	LicenseCheckCallback(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void allow(int response)
	{
		SettingsStore.setBoolean(Setting.LicenceCheckSuccessful, true);
		refreshLicenseStatus();
	}

	@Override
	public void dontAllow(int response)
	{
		refreshLicenseStatus();
		
		// Once the activity is finishing, the denial changes no setting and shows no dialog.
		if (!activity.isFinishing())
		{
			// A RETRY result counts as success, so it never leads to the upgrade dialog.
			if(response == Policy.RETRY)
			{
				SettingsStore.setBoolean(Setting.LicenceCheckSuccessful, true);
			}
			else
			{
				MainActivity.onLicenceDenied();
				
				MainActivity.showUpgradeDialog(MainActivity.getInstance());
			}
		}
	};

	@Override
	public void applicationError(int response)
	{
		MainActivity.showFinishAppDialog(MainActivity.getInstance());
	};
}
