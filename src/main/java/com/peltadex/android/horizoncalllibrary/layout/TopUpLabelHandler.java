/*
 * Refreshes SelectTopUpActivity's balance label on each message and ignores the message's content.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.socket.CallRouter;

/**
 * Top-up balance handler.
 * 
 *
 */
final class TopUpLabelHandler extends Handler 
{
	
	/**
	 * Looper for handler.
	 */
    TopUpLabelHandler(Looper looper) {
        super(looper);
    }

    /**
     * Sets the balance text.
     */
    @Override
    public void handleMessage(Message msg) 
    {
    	// Runs on the thread of the looper passed to the constructor; the text comes from
    	// CallRouter.chargeCalculator.
    	SelectTopUpActivity.balanceView.setText(CallRouter.chargeCalculator.getFormattedBalance());
    }
    
}
