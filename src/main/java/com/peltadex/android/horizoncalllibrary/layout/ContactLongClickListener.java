/*
 * On a long press, shows a DeleteContactDialog on MainActivity for the captured contact id, with
 * an empty title and the deleteContactMessage text. It returns true, which consumes the press so
 * no ordinary click follows.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.dialog.DeleteContactDialog;

class ContactLongClickListener implements View.OnLongClickListener
{
	final ContactsListAdapter adapter;
	final String contactId;
	
	ContactLongClickListener(ContactsListAdapter adapter, String contactId)
	{
		this.adapter = adapter;
		this.contactId = contactId;
	}
	
	@Override
	public boolean onLongClick(View v)
	{
		new DeleteContactDialog(MainActivity.getInstance(), "", StringResources.deleteContactMessage, contactId).show();  
		
		return true;
	}
}
