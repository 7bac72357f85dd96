/*
 * Shows the String carried in each message's obj through the voucher screen's static error
 * display, on the thread of the looper it was built with.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ErrorMessageHandler extends Handler {

	ErrorMessageHandler(Looper looper){
		super(looper);
	}
	@Override
	public void handleMessage(Message msg) {
		VoucherTopUpActivity.showError((String)msg.obj);
	}
}
