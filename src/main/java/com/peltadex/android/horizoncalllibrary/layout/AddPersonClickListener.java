package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Opens the system screen to add the typed number as a new contact.
 */
class AddPersonClickListener implements View.OnClickListener
{
	final DialpadFragment fragment;

	AddPersonClickListener(DialpadFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		fragment.insertContact(DialpadFragment.contactFilter.getFilterText(), v);
	}
}
