/*
 * Opens the contact screen for one row by passing the row's captured id and name to
 * ContactsListAdapter.openContact, which bindView wires on each contact row.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ContactClickListener implements View.OnClickListener
{
	final ContactsListAdapter adapter;
	final String contactId;
	final String contactName;
	
	ContactClickListener(ContactsListAdapter adapter, String contactId, String contactName)
	{
		this.adapter = adapter;
		this.contactId = contactId;
		this.contactName = contactName;
	}
	
	@Override
	public void onClick(View v)
	{
		adapter.openContact(contactId, contactName);
	}
}
