/*
 * Refreshes the voucher screen's static balance text with the charge calculator's formatted
 * balance on every message, ignoring the message content, on the given looper's thread.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.socket.CallRouter;

final class BalanceHandler extends Handler {

	BalanceHandler(Looper looper){
		super(looper);
	}
	@Override
	public void handleMessage(Message msg) {
		VoucherTopUpActivity.balanceView.setText(CallRouter.chargeCalculator.getFormattedBalance());
	}
}
