/*
 * Long-click handler for the dialpad tab that returns false on every path, leaving the long click
 * unconsumed.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class DialpadTabLongClickListener implements View.OnLongClickListener
{
	final MainActivity activity;
	
	DialpadTabLongClickListener(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public boolean onLongClick(View v) 
	{
		if(MainActivity.tabHost.getCurrentTab() == 0)
		{
		}
		return false;
	}

}
