// Stand-in for the Google Play Licensing library (LVL, com.google.android.vending.licensing).
package com.google.android.vending.licensing;

import android.content.SharedPreferences;

/** Reads and writes obfuscated values in a SharedPreferences file. */
public class PreferenceObfuscator
{
	private final SharedPreferences preferences;
	private final Obfuscator obfuscator;
	private SharedPreferences.Editor editor;

	public PreferenceObfuscator(SharedPreferences sp, Obfuscator o)
	{
		preferences = sp;
		obfuscator = o;
	}

	public void putString(String key, String value)
	{
		if (editor == null)
			editor = preferences.edit();
		editor.putString(key, obfuscator.obfuscate(value, key));
	}

	/** A missing or unreadable value gives the default. */
	public String getString(String key, String defValue)
	{
		String value = preferences.getString(key, null);
		if (value == null)
			return defValue;
		try
		{
			return obfuscator.unobfuscate(value, key);
		}
		catch (RuntimeException e)
		{
			return defValue;
		}
	}

	public void commit()
	{
		if (editor != null)
		{
			editor.commit();
			editor = null;
		}
	}
}
