/*
 * Handler that writes msg.obj, which must be a String or null, into the shared units view.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Message;

final class LabelTextHandler extends Handler {
    
	@Override
    public void handleMessage(Message msg) 
	{
        String text = (String)msg.obj;
        
        CallActivity.unitsView.setText(text);
    }

}
