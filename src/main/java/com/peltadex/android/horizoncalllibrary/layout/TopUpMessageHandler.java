package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handles the top-up error messages.
 * 
 *
 */
final class TopUpMessageHandler extends Handler 
{
	
	/**
	 * Looper for handler.
	 */
    TopUpMessageHandler(Looper looper) {
        super(looper);
    }

    /**
     * Shows error message on activity view.
     */
    @Override
    public void handleMessage(Message msg) 
    {
    	// msg.obj must be a String or null; any other type throws ClassCastException.
    	String text = (String)msg.obj;
    	
    	SelectTopUpActivity.showError(text);
    }
    
}
