/*
 * Handler that blanks the shared call duration view whenever any message arrives.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Message;

final class ClearTextHandler extends Handler {
	
    
	@Override
	public void handleMessage(Message msg) {
        CallActivity.durationView.setText("");
    }

}
