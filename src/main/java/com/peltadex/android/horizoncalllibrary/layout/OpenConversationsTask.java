package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks whether to open the conversations and opens them on yes.
 */
class OpenConversationsTask implements DialogInterface.OnClickListener
{
	final Activity activity;
	final String title;
	final String message;

	OpenConversationsTask(Activity activity, String title, String message)
	{
		this.activity = activity;
		this.title = title;
		this.message = message;
	}

	void open()
	{
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(MainActivity.yesText, this)
				.setNegativeButton(MainActivity.noText, null).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		MainActivity.openConversations();
	}
}
