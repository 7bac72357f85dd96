/*
 * Appends a dial prefix, name and ISO code to the caller's three parallel lists for each matching
 * line of the country_list resource. It then sets selectedIndex to the position of the session's
 * default country code, and falls back to "US".
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.res.Resources;

import com.peltadex.android.horizoncalllibrary.RawResources;
import com.peltadex.android.horizoncalllibrary.Session;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Loads the countries whose name contains the given text from a resource file
 */
public final class CountryListLoader
{
	private static final String TAG = CountryListLoader.class.getName();
	/**
	 * Stays -1 when neither code is in isoCodes. It is set only after the whole file has been read
	 * without an exception.
	 */
	protected int selectedIndex;

	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	public void loadCountries(Activity activity, List dialPrefixes, List countryNames, List isoCodes,
			String defaultLocale)
	{
		try
		{
			Resources resources = activity.getResources();
			InputStream inputStream = resources.openRawResource(RawResources.country_list);
			InputStreamReader streamReader = new InputStreamReader(inputStream);
			BufferedReader reader = new BufferedReader(streamReader);
			String countryLine = "";

			try
			{
				while ((countryLine = reader.readLine()) != null)
				{
					// Each line must hold at least three comma-separated fields. A shorter line
					// throws, which the outer catch logs, leaving the lists filled only up to that
					// line.
					String[] countryData = countryLine.split(",");

					String dialPrefix = countryData[0];
					String countryName = countryData[1];
					String isoCode = countryData[2];

					if (countryName.toLowerCase().contains(defaultLocale.toLowerCase()))
					{
						dialPrefixes.add(dialPrefix);
						countryNames.add(countryName);
						isoCodes.add(isoCode);
					}
				}

				// The lists are appended to, not cleared, so indexOf also sees entries the caller
				// already had; the same index selects the matching prefix and name.
				selectedIndex = isoCodes.indexOf(Session.defaultCountryLocale);

				if (selectedIndex == -1)
				{
					selectedIndex = isoCodes.indexOf("US");
				}
			}
			catch (IOException ioex)
			{
				// Error reading file so just ignore.
			}
			finally
			{
				try
				{
					inputStream.close();
				}
				catch (IOException ex)
				{
					Session.logError(TAG, "Exception reading country codes", ex);
				}
			}
		}
		catch (Exception ex)
		{
			Session.logError(TAG, "Exception reading country codes", ex);
		}
	}
}
