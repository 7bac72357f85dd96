/*
 * Closes the given MoreActivity by calling finish when its view is clicked.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CloseClickListener implements View.OnClickListener
{
	final MoreActivity activity;
	
	CloseClickListener(final MoreActivity act)
	{
		this.activity = act;
	}
	
	public void onClick(View v)
	{
		this.activity.finish();
	}
}
