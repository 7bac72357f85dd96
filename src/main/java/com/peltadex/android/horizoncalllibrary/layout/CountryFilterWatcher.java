package com.peltadex.android.horizoncalllibrary.layout;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Refilters the country picker's list with the text typed into its filter field.
 */
class CountryFilterWatcher implements TextWatcher
{
	final RegisterCountryPicker picker;

	CountryFilterWatcher(RegisterCountryPicker picker)
	{
		this.picker = picker;
	}

	@Override
	public void afterTextChanged(Editable editable)
	{
		picker.filterCountries(editable.toString());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
}
