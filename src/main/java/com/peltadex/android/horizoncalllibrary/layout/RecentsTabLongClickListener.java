/*
 * Long-click handler for the recents tab that returns false on every path, so the long click is
 * never consumed here.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class RecentsTabLongClickListener implements View.OnLongClickListener
{
	final MainActivity activity;
	
	RecentsTabLongClickListener(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public boolean onLongClick(View v) 
	{
		if(MainActivity.tabHost.getCurrentTab() == 2)
		{
		}
		return false;
	}

}
