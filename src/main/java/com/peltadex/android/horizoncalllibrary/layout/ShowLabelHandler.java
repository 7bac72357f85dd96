/*
 * Handler that puts the charges text in the charges view and makes it visible, then starts and
 * shows the call timer.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ShowLabelHandler extends Handler {
    
	@Override
    public void handleMessage(Message msg) {
        CallActivity.chargesView.setText(CallActivity.chargesText);
        CallActivity.chargesView.setVisibility(View.VISIBLE);
        // When no timer exists, only the charges label is shown.
        if (CallActivity.callTimer != null) {
	        CallActivity.callTimer.start();
	        CallActivity.callTimer.setVisibility(View.VISIBLE);
        }
    }

}
