package com.peltadex.android.horizoncalllibrary.call;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.dialog.AlertDialogOK;

/**
 * Shows a text in an OK dialog; posted to the UI thread by AbstractRestTask.showMessage, which is
 * called while a reply is parsed on the task's worker thread.
 */
class AlertRunnable implements Runnable
{
	final Activity activity;
	final String text;

	AlertRunnable(Activity activity, String text)
	{
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void run()
	{
		if (!activity.isFinishing())
			new AlertDialogOK(activity, "", text).show();
	}
}
