/*
 * Writes the String in each message's obj into the voucher screen's static balance text, on the
 * thread of the looper it was built with.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class StatusMessageHandler extends Handler {

	StatusMessageHandler(Looper looper){
		super(looper);
	}
	@Override
	public void handleMessage(Message msg) {
		final String message=(String)msg.obj;
		VoucherTopUpActivity.balanceView.setText(message);
	}
}
