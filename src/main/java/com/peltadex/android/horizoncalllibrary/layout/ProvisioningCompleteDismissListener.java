/*
 * When the dialog is dismissed, clears ProvisioningActivity's shared requestInProgress flag and,
 * if a ProvisioningTask was given, tells it to stop loading.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.DialogInterface;

class ProvisioningCompleteDismissListener implements DialogInterface.OnDismissListener
{
	final ProvisioningTask callback;
	final ProvisioningActivity activity;
	
	ProvisioningCompleteDismissListener(final ProvisioningActivity act, final ProvisioningTask callback)
	{
		this.activity = act;
		this.callback = callback;
	}
	
	public void onDismiss(DialogInterface dialog)
	{
		ProvisioningActivity.requestInProgress = false;
	    
		// A null task is allowed, and in that case only the flag is reset.
		if(callback != null)
		{
			callback.stopLoading();
		}
	}
}
