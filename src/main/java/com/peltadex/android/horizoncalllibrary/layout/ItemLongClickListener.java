/*
 * On a long press of an advert item, passes the item's adapter position to
 * Session.deleteAdvertByMessageId and returns false, leaving the long click unconsumed.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;

class ItemLongClickListener implements View.OnLongClickListener {
	final AdvertAdapter owner; 
    final int position;
    
    ItemLongClickListener(
    		final AdvertAdapter paramAdvertAdapter, 
    		int position)
    {
    	owner = paramAdvertAdapter;
    	this.position = position;
    }
	
	@Override
	public boolean onLongClick(View v) {
		Session.deleteAdvertByMessageId(position);
		return false;
	}
}
