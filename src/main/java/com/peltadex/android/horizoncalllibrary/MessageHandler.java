package com.peltadex.android.horizoncalllibrary;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Handler that acts on a screen: the sender sets activity before sending, and the subclass's
 * handleMessage shows its result there (or on the main screen when it is null).
 */
public abstract class MessageHandler extends Handler
{
	public Activity activity;

	protected MessageHandler(Looper looper)
	{
		super(looper);
	}
}
