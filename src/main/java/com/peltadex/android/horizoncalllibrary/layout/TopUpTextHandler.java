package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handles the setting of top-up text.
 * 
 *
 */
final class TopUpTextHandler extends Handler 
{
	
	/**
	 * Looper for handler.
	 */
    TopUpTextHandler(Looper looper) {
        super(looper);
    }

    /**
     * Sets the top-up text.
     */
    @Override
    public void handleMessage(Message msg) 
    {
    	// msg.obj must be a String or null; any other type throws here.
    	String text = (String)msg.obj;
    	
    	SelectTopUpActivity.balanceView.setText(text);
    }
    
}
