/*
 * Jumps the contacts list to the header position that buildSideIndex stored as the tapped letter's
 * tag.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.widget.TextView;

class SideIndexClickListener implements View.OnClickListener
{
	final ContactsListAdapter adapter;
	
	SideIndexClickListener(ContactsListAdapter adapter)
	{
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(View v)
	{	
		int position = (Integer)((TextView)v).getTag();  
		  
		ContactsFragment.contactsListView.setSelection(position);  
	}
}
