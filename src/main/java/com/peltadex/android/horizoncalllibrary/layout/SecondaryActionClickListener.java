/*
 * Forwards a click to MoreActivity's performSecondaryAction, whichever view was clicked.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class SecondaryActionClickListener implements View.OnClickListener
{
	final MoreActivity activity;
	
	SecondaryActionClickListener(final MoreActivity act)
	{
		this.activity = act;
	}
	
	public void onClick(View v)
	{
		this.activity.performSecondaryAction();
	}
}
