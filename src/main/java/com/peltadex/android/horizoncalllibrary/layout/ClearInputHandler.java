/*
 * Empties the voucher screen's static code input on any message, bound to the looper of the thread
 * that creates the handler.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Message;

final class ClearInputHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		VoucherTopUpActivity.voucherInput.setText("");
	}
}
