/*
 * Reads and writes typed values in the private shared preferences file "UserSettings", using
 * key.toString() as the name for Setting keys. Each write opens an editor and commits at once, so
 * the value is stored before the call returns. Reads and writes use the context field when set,
 * else Session's context. A missing value reads as false, "", 0 or 0.0, except where a method says
 * otherwise.
 */
package com.peltadex.android.horizoncalllibrary;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores client settings in shared preferences.
 */
public class SettingsStore
{	
	private static Context context;

	public static Context getContext() {
		return context==null?Session.getContext():context;
	}
	
	public static void setFloat(Setting key, float value)
	{
		getPreferences().edit().putFloat(key.toString(), value).commit();
	}

	public static void setInt(Setting key, int value)
	{
		getPreferences().edit().putInt(key.toString(), value).commit();
	}

	public static void setLong(Setting key, long value)
	{
		getPreferences().edit().putLong(key.toString(), value).commit();
	}

	public static void setString(Setting key, String value)
	{
		getPreferences().edit().putString(key.toString(), value).commit();
	}

	public static void setBoolean(Setting key, boolean value)
	{
		getPreferences().edit().putBoolean(key.toString(), value).commit();
	}
	
	public static void setBooleanByKey(String key, boolean value)
	{
		getPreferences().edit().putBoolean(key, value).commit();
	}

	/**
	 * Writes the same key as setBoolean, so getBoolean reads the value back.
	 */
	public static void setBooleanByKey(Setting key, boolean value) { setBooleanByKey(key.toString(), value); }

	public static boolean getBoolean(Setting key)
	{
		return getPreferences().getBoolean(key.toString(), false);
	}
	
	public static boolean getBooleanByKey(String key)
	{
		return getPreferences().getBoolean(key, true);
	}

	/** Like getBoolean: a missing value reads as false (only the String form defaults to true). */
	public static boolean getBooleanByKey(Setting key) { return getBoolean(key); }

	public static String getString(Setting key)
	{

		return getPreferences().getString(key.toString(), "");
	}
	
	/**
	 * Removes every key in the file, including those written through the String-key methods.
	 */
	public static void clearAll()
	{
		getPreferences().edit().clear().commit();
	}

	public static int getInt(Setting key)
	{
		return getPreferences().getInt(key.toString(), 0);
	}
	
	private static SharedPreferences getPreferences()
	{
		return getContext().getSharedPreferences("UserSettings",
				Context.MODE_PRIVATE);
	}
	
	public static long getLong(Setting key)
	{
		return getPreferences().getLong(key.toString(), 0);
	}

	public static float getFloat(Setting key)
	{
		return getPreferences().getFloat(key.toString(), 0);
	}
}
