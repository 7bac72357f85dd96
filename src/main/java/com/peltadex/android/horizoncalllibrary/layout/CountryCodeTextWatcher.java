package com.peltadex.android.horizoncalllibrary.layout;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Country code prompt: country code 1 also asks for an area code, any other code hides that field
 * (the same rule promptCountryCode applies when the dialog opens).
 */
class CountryCodeTextWatcher implements TextWatcher
{
	final EditText countryCode;
	final TextView promptView;
	final EditText areaCode;

	CountryCodeTextWatcher(EditText countryCode, TextView promptView, EditText areaCode)
	{
		this.countryCode = countryCode;
		this.promptView = promptView;
		this.areaCode = areaCode;
	}

	@Override
	public void afterTextChanged(Editable editable)
	{
		if (editable.toString().trim().equals("1"))
		{
			promptView.setText(MainActivity.countryAreaCodePrompt);
			areaCode.setVisibility(View.VISIBLE);
		}
		else
		{
			promptView.setText(MainActivity.countryCodePrompt);
			areaCode.setVisibility(View.GONE);
		}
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
