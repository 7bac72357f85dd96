/*
 * Holds a row position fixed when the row was bound, and on click passes it to
 * CountryPickerAdapter.selectCountry, which records the country and closes the picker.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CountryPickerItemClickListener implements View.OnClickListener
{
	final CountryPickerAdapter adapter;
	final int position;

	CountryPickerItemClickListener(CountryPickerAdapter countryAdapter, int i)
	{
		adapter = countryAdapter;
		position = i;
	}

	@Override
	public void onClick(View view)
	{
		int selected = position;
		
		adapter.selectCountry(selected);
	}
}
