/*
 * Click handler for a row's message button. It reads the entry at its fixed position in the
 * adapter's list and opens the messages screen for that entry's number with the message action.
 * Unlike the row and location handlers, it leaves the activity open.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.support.ActionType;

class MessageButtonClickListener implements View.OnClickListener
{
	final PhoneNumberListAdapter adapter;
	final int position;

	@SuppressWarnings({"unused","AccessingNonPublicFieldOfAnotherObject"})
	MessageButtonClickListener (PhoneNumberListAdapter adapter, int position)
	{
		this.adapter = adapter;
		this.position = position;
	}

	@Override
    public void onClick (View v)
		{
		PhoneNumberEntry entry = (PhoneNumberEntry) adapter.entries.get(position);
		MainActivity.openMessages(entry.getNumber(), ActionType.MESSAGE, null, null);
		}
}
