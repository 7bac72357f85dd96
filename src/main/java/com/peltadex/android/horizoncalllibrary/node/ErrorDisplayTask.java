/*
 * Shows the given message in an AlertDialogOK with an empty title when run;
 * ServerRequest.showMessage posts it to the activity's UI thread.
 */
package com.peltadex.android.horizoncalllibrary.node;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.dialog.AlertDialogOK;

class ErrorDisplayTask implements Runnable
{
	final ServerRequest owner;
	final Activity      activity;
	final String        message;

	ErrorDisplayTask(ServerRequest owner, Activity activity, String message)
	{
		this.owner    = owner;
		this.activity = activity;
		this.message  = message;
	}

	public void run()
	{
		new AlertDialogOK(activity, "", message).show();
	}
}
