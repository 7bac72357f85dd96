// Stand-in for Google Play services Instance ID (com.google.android.gms.iid), not available here.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The app instance's identity. No network: the id is a random UUID kept in the preferences file
 * "com.google.android.gms.iid", and a token has the fixed form "<id>:<scope>:<authorizedEntity>"
 * (authorizedEntity is the sender id from the app's configuration).
 */
public class InstanceID
{
	private static InstanceID instance;
	private final SharedPreferences preferences;

	private InstanceID(Context context)
	{
		preferences = context.getApplicationContext().getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
	}

	public static synchronized InstanceID getInstance(Context context)
	{
		if (instance == null)
			instance = new InstanceID(context);
		return instance;
	}

	private synchronized String getId()
	{
		String id = preferences.getString("id", null);
		if (id == null)
		{
			id = UUID.randomUUID().toString();
			preferences.edit().putString("id", id).commit();
		}
		return id;
	}

	public String getToken(String authorizedEntity, String scope, android.os.Bundle extras) throws java.io.IOException
	{
		if (authorizedEntity == null || authorizedEntity.isEmpty())
			throw new java.io.IOException("INVALID_PARAMETERS");
		return getId() + ":" + scope + ":" + authorizedEntity;
	}
}
