/*
 * When the dialog is dismissed, clears ProvisioningActivity's shared requestInProgress flag and
 * aborts the ProvisionTask it was given, if there is one.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.DialogInterface;

class ProvisioningCallbackDismissListener implements DialogInterface.OnDismissListener
{
	final ProvisionTask callback;
	final ProvisioningActivity activity;
	
	ProvisioningCallbackDismissListener(final ProvisioningActivity act, final ProvisionTask callback)
	{
		this.activity = act;
		this.callback = callback;
	}
	
	public void onDismiss(DialogInterface dialog)
	{
		// The flag is cleared whether or not a task was supplied.
		ProvisioningActivity.requestInProgress = false;
		
		if(callback != null)
		{
			callback.abort();
		}
	}
}
