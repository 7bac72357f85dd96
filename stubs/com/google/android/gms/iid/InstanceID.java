// Stand-in for Google Play services Instance ID (com.google.android.gms.iid), not available here.
package com.google.android.gms.iid;

import android.content.Context;

/**
 * The app instance's identity. Google's service can't be reached from here, so, as the library does then, a token
 * is never given: getToken fails with SERVICE_NOT_AVAILABLE.
 */
public class InstanceID
{
	private static InstanceID instance;

	public static synchronized InstanceID getInstance(Context context)
	{
		if (instance == null)
			instance = new InstanceID();
		return instance;
	}

	public String getToken(String authorizedEntity, String scope, android.os.Bundle extras) throws java.io.IOException
	{
		throw new java.io.IOException("SERVICE_NOT_AVAILABLE");
	}
}
