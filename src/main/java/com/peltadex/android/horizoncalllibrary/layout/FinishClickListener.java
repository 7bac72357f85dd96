/*
 * Finishes the given MoreActivity when the view it is attached to is clicked.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class FinishClickListener implements View.OnClickListener
{
	final MoreActivity activity;
	
	FinishClickListener(final MoreActivity act)
	{
		this.activity = act;
	}
	
	public void onClick(View v)
	{
		this.activity.finish();
	}
}
