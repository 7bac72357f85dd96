package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Looper;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.MessageHandler;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;

/**
 * MainActivity.rateUpdateHandler: a message send was answered with a new rate, already stored in
 * the account; the conversation screen the message was sent from shows it in its charge label.
 */
final class RateUpdateHandler extends MessageHandler
{
	RateUpdateHandler(Looper looper)
	{
		super(looper);
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (activity instanceof MessagesActivity && MessagesActivity.chargeView != null)
		{
			MessagesActivity.chargeView.setText(CallRouter.chargeCalculator.getRate());
		}
	}
}
