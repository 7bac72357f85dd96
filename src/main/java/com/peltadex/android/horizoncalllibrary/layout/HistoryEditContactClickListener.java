/*
 * Turns the history screen's contact id string into a contacts URI and starts the system edit
 * action for it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;

/**
 * Opens the system contact editor for the contact the history screen shows.
 */
class HistoryEditContactClickListener implements View.OnClickListener
{
	final ContactHistoryActivity activity;

	HistoryEditContactClickListener(ContactHistoryActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		long id;
		try
		{
			// contactId may be missing or not numeric; the parse failure is logged and the click
			// does nothing.
			id = Long.parseLong(activity.contactId);
		}
		catch (Exception e)
		{
			Session.logError(ContactHistoryActivity.logTag, "Invalid contactId", e);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id));
		// The editor starts only if MainActivity.canResolve accepts the intent; otherwise the
		// click does nothing.
		if (MainActivity.canResolve(intent))
		{
			activity.startActivity(intent);
		}
	}
}
