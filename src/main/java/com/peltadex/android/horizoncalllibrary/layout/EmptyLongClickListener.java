/*
 * Long-click handler that ignores the view and returns false, so the long click stays unconsumed.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class EmptyLongClickListener implements View.OnLongClickListener
{
	final MainActivity activity;
	
	EmptyLongClickListener(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public boolean onLongClick(View v) 
	{
		return false;
	}

}
