package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;

/**
 * Tapping a suggestion puts its number and name into the filter.
 */
class SuggestionClickListener implements View.OnClickListener
{
	final ContactSuggestionAdapter adapter;
	private final String number;
	private final String name;

	SuggestionClickListener(ContactSuggestionAdapter adapter, String number, String name)
	{
		this.adapter = adapter;
		this.number = number;
		this.name = name;
	}

	@Override
	public void onClick(View v)
	{
		adapter.selectContact(number, name);
	}
}
