/*
 * Forwards a tap on a contact row to the adapter's onEntryClicked with the row's position. In
 * advert mode, taps on rows do nothing.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;

class EntryClickListener implements View.OnClickListener{

    final ContactListAdapter adapter;
    final int position;

    EntryClickListener(ContactListAdapter adapter, final int position){
       this.adapter=adapter;
       this.position=position;
    }

	@Override
	public void onClick(final View v) {
		if (!Session.isAdvertMode()){
	    	adapter.onEntryClicked(v,position);
		}
	}

}
