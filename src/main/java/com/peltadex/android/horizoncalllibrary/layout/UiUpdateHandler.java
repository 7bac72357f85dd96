package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs DialpadFragment.requestRedraw's update on the looper it is bound to (the main one).
 */
class UiUpdateHandler extends Handler
{
	UiUpdateHandler(Looper looper)
	{
		super(looper);
	}

	@Override
	public void handleMessage(Message msg)
	{
		DialpadFragment.updateCallButton();
	}
}
