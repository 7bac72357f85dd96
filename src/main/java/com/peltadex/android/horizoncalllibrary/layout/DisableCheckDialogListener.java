/*
 * Handles a dialog button by cancelling the dialog and unchecking the activity's location toggle,
 * which turns the switch back off.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.DialogInterface;

class DisableCheckDialogListener implements DialogInterface.OnClickListener
{
	final MoreActivity activity;
	
	DisableCheckDialogListener(final MoreActivity act)
	{
		this.activity = act;
	}
	
	public void onClick(final DialogInterface dialog, final int id) 
	{
		dialog.cancel();
		activity.locationToggle.setChecked(false);
	}
}
