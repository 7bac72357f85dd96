/*
 * Click handler for a row's call button. It reads the entry at the position fixed at construction
 * from the adapter's list and passes that entry's number to the adapter's startCall.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CallButtonClickListener implements View.OnClickListener
{
	final PhoneNumberListAdapter adapter;
	final int position;

	@SuppressWarnings({"unused","AccessingNonPublicFieldOfAnotherObject"})
	CallButtonClickListener (PhoneNumberListAdapter adapter, int position)
	{
		this.adapter = adapter;
		this.position = position;
	}

	@Override
    public void onClick (View v)
	{
		PhoneNumberEntry entry = (PhoneNumberEntry) adapter.entries.get(position);
		adapter.startCall(v, position, entry.getNumber());
	}
}
