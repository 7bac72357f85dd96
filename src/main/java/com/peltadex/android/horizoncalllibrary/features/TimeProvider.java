package com.peltadex.android.horizoncalllibrary.features;

/**
 * The current time in milliseconds. It also serves as the client's message id, so each call
 * returns a value above the one before, even within the same millisecond.
 */
public final class TimeProvider
{
	private static long last;

	private TimeProvider()
	{
	}

	public static synchronized long now()
	{
		last = Math.max(last + 1, System.currentTimeMillis());
		return last;
	}
}
