/*
 * Handler that refreshes the charge display through CallActivity.updateChargeDisplay on each
 * message; a non-String msg.obj makes the cast throw.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Message;

final class ResetHandler   extends Handler {
    
	@Override
    public void handleMessage(Message msg) 
	{
        String text = (String)msg.obj;
        CallActivity.updateChargeDisplay();
    }

}
