/*
 * Row click handler that keeps a contact id and list position and asks the cursor adapter to show
 * or use that contact's numbers.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ContactNumbersClickListener implements View.OnClickListener
{
	final ContactsCursorAdapter adapter;
	final long contactId;
	final int position;

	ContactNumbersClickListener(ContactsCursorAdapter adapter, long contactId, int position)
	{
		this.adapter = adapter;
		this.contactId = contactId;
		this.position = position;
	}

	@Override
	public void onClick(View view)
	{
		adapter.showNumbersForContact(contactId, position);
	}
}
