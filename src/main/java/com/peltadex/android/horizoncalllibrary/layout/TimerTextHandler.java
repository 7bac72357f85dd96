/*
 * Handler that writes msg.obj, which must be a String or null, into the shared status view.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Message;

final class TimerTextHandler  extends Handler {
    
	@Override
    public void handleMessage(Message msg) 
	{
        String text = (String)msg.obj;
        
        CallActivity.statusView.setText(text);
    }

}
