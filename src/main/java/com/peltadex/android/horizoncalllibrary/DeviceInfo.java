package com.peltadex.android.horizoncalllibrary;

/**
 * What the push handlers record about this device: when a push last brought activity (a message or
 * a conference invite), and the conference number it was last invited to.
 */
public class DeviceInfo
{
	protected static long lastActivityTime;
	protected static String conferenceNumber = "";

	public static void markActivity()
	{
		lastActivityTime = System.currentTimeMillis();
	}

	public static void setConferenceNumber(String number)
	{
		conferenceNumber = number;
	}
}
