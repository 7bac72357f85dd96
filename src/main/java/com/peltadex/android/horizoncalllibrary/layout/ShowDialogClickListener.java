/*
 * On click, shows the dialog held in the activity's dialog field, which must be set before any
 * click.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ShowDialogClickListener implements View.OnClickListener
{
	final MoreActivity activity;
	
	ShowDialogClickListener(final MoreActivity act)
	{
		this.activity = act;
	}
	
	public void onClick(View v)
	{
		this.activity.dialog.show();
	}
}
