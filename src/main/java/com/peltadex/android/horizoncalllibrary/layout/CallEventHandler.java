/*
 * On any message it receives, turns call registration off and shows the call charge, reading the
 * amount and credit from the charge calculator that CallRouter holds statically.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Looper;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.CallManager;
import com.peltadex.android.horizoncalllibrary.MessageHandler;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;

final class CallEventHandler extends MessageHandler 
{
	
	CallEventHandler(Looper looper) 
	{
		super(looper);
	}
		
	@Override
	public void handleMessage(Message msg) 
	{
		CallManager.setRegistrationActive(false);
		// Uses the inherited activity when it is set, otherwise MainActivity's current instance.
		MainActivity.showCallCharge(activity == null ? MainActivity.getInstance() : activity, CallRouter.chargeCalculator.getAmount(), CallRouter.chargeCalculator.getCredit());
    }
}
