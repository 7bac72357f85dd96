package com.peltadex.android.horizoncalllibrary.layout;

import android.content.DialogInterface;

class ProvisioningCallbackDismissListener implements DialogInterface.OnDismissListener
{
	final ProvisioningTask callback;
	final ProvisioningActivity activity;
	
	ProvisioningCallbackDismissListener(final ProvisioningActivity act, final ProvisioningTask callback)
	{
		this.activity = act;
		this.callback = callback;
	}
	
	/**
	 * Any dismissal clears the in-progress flag first. The callback is optional.
	 */
	public void onDismiss(DialogInterface dialog)
	{
		ProvisioningActivity.requestInProgress = false;
		
		if(callback != null)
		{
			callback.onDialogDismissed();
		}
	}
}
