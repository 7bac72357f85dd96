/*
 * Highlights a side-index letter as soon as it is pressed. Returning false leaves the touch
 * unconsumed, so the click listener still fires and scrolls the list.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;

class SideIndexTouchListener implements View.OnTouchListener
{
	final ContactsListAdapter adapter;
	
	SideIndexTouchListener(ContactsListAdapter adapter)
	{
		this.adapter = adapter;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{ 	
	    if(event.getAction() == MotionEvent.ACTION_DOWN)
	    {
    	   v.setBackgroundColor(ContactsFragment.highlightColor);
	    }
	    
	    return false;
	}
}
