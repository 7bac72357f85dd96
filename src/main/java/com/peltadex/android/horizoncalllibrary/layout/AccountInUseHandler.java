package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;

/**
 * MainActivity.messageHandler: the node answered that the account is in use (-26); the user is
 * told so over the main screen.
 */
final class AccountInUseHandler extends Handler
{
	AccountInUseHandler(Looper looper)
	{
		super(looper);
	}

	@Override
	public void handleMessage(Message msg)
	{
		MainActivity activity = MainActivity.getInstance();
		if (activity != null)
		{
			MainActivity.showErrorDialog(activity, ResponseStatus.AccountInUse.getMessage(activity));
		}
	}
}
