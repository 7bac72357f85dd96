/*
 * When its dialog is dismissed, stops the RegisterRequestTask given at construction, so closing
 * the dialog also ends the pending request; with a null task, dismissal does nothing.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.DialogInterface;

class RegisterDismissListener implements DialogInterface.OnDismissListener
{
	final RegisterActivity activity;
	final RegisterRequestTask requestTask;

	RegisterDismissListener(RegisterActivity registerActivity2, RegisterRequestTask requestTask)
	{
		activity = registerActivity2;
		this.requestTask = requestTask;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		if (requestTask != null)
			requestTask.stopLoading();
	}
}
