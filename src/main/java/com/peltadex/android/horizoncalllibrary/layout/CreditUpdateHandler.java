package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * MainActivity.creditHandler: any message means the account's credit changed, and the balance
 * shown on the Settings screen is redrawn.
 */
final class CreditUpdateHandler extends Handler
{
	CreditUpdateHandler(Looper looper)
	{
		super(looper);
	}

	@Override
	public void handleMessage(Message msg)
	{
		MainActivity.refreshBalance();
	}
}
