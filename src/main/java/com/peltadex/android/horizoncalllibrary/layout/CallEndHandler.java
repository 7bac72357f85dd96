/*
 * Handles the message that marks a call's end: it turns call registration off and tells
 * MainActivity the call has ended.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Looper;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.CallManager;
import com.peltadex.android.horizoncalllibrary.MessageHandler;

final class CallEndHandler extends MessageHandler 
{
	
	CallEndHandler(Looper looper) 
	{
		super(looper);
	}
		
	@Override
	public void handleMessage(Message msg) 
	{		
		CallManager.setRegistrationActive(false);
		// Uses the inherited activity when it is set, otherwise MainActivity's current instance.
		MainActivity.onCallEnded(activity == null ? MainActivity.getInstance() : activity);
    }
}
