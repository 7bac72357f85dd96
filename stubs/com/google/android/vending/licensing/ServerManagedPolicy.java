// Stand-in for the Google Play Licensing library (LVL, com.google.android.vending.licensing).
package com.google.android.vending.licensing;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Policy that stores the last response and its validity time in the preferences file
 * "com.android.vending.licensing.ServerManagedPolicy" (keys lastResponse, validityTimestamp).
 * Only LICENSED allows access.
 */
public class ServerManagedPolicy implements Policy
{
	private static final String PREFS_FILE = "com.android.vending.licensing.ServerManagedPolicy";
	private final PreferenceObfuscator preferences;
	private int lastResponse;

	public ServerManagedPolicy(Context context, Obfuscator obfuscator)
	{
		SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		preferences = new PreferenceObfuscator(sp, obfuscator);
		lastResponse = Integer.parseInt(preferences.getString("lastResponse", Integer.toString(RETRY)));
	}

	@Override
	public void processServerResponse(int response)
	{
		lastResponse = response;
		preferences.putString("lastResponse", Integer.toString(response));
		preferences.putString("validityTimestamp", Long.toString(System.currentTimeMillis()));
		preferences.commit();
	}

	@Override
	public boolean allowAccess()
	{
		return lastResponse == LICENSED;
	}
}
