package com.peltadex.android.horizoncalllibrary;

import android.icu.text.Transliterator;
import android.os.Build;

/**
 * Converts contact names written in Chinese characters to their latin (pinyin) spelling, so that
 * they can be sorted and searched by typing latin letters. For example "张伟" becomes "zhang wei".
 */
public class NameConverter
{
	private static Transliterator transliterator;

	/**
	 * True when the name holds at least one Han character. Null gives false.
	 */
	public static boolean needsConversion(String name)
	{
		if (name == null)
		{
			return false;
		}
		for (int i = 0; i < name.length(); )
		{
			int codePoint = name.codePointAt(i);
			if (Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN)
			{
				return true;
			}
			i += Character.charCount(codePoint);
		}
		return false;
	}

	/**
	 * The name with every Han character replaced by its pinyin without tone marks; other text is
	 * kept. The platform transliterator is needed, so older platforms fail with a_2.
	 */
	public static synchronized String convert(String name) throws a.a.a.a.a.a_2
	{
		if (name == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
		{
			throw new a.a.a.a.a.a_2("Cannot convert " + name);
		}
		try
		{
			if (transliterator == null)
			{
				transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
			}
			return transliterator.transliterate(name).trim();
		}
		catch (RuntimeException e)
		{
			throw new a.a.a.a.a.a_2(e.getMessage());
		}
	}
}
