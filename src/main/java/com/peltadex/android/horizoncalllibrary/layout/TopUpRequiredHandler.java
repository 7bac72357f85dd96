package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * MainActivity.topUpHandler: the must-top-up-before-using gate sends it an empty message instead
 * of going on with a call or message, and it asks the user to top up. The prompt opens over the
 * main activity; nothing is shown while that does not exist.
 */
final class TopUpRequiredHandler extends Handler {

	TopUpRequiredHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		MainActivity.showTopUpPrompt(MainActivity.getInstance());
	}
}
