/*
 * Forwards a click to MoreActivity's performPrimaryAction. The clicked view is not passed along.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class PrimaryActionClickListener implements View.OnClickListener
{
	final MoreActivity activity;
	
	PrimaryActionClickListener(final MoreActivity act)
	{
		this.activity = act;
	}
	
	public void onClick(View v)
	{
		this.activity.performPrimaryAction();
	}
}
