/*
 * Long-click handler that returns false for any view, leaving the long click unconsumed.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class TabLongClickListener implements View.OnLongClickListener
{
	final MainActivity activity;
	
	TabLongClickListener(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public boolean onLongClick(View v) 
	{
		return false;
	}

}
