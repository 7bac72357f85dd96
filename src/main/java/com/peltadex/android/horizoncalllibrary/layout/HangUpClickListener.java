/*
 * Click listener that ends the call by calling hangUp on its CallActivity; the clicked view is not
 * used.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class HangUpClickListener implements View.OnClickListener {
	final CallActivity activity;
	
	HangUpClickListener(CallActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void onClick(View arg0) {
        
    	activity.hangUp();
    }
	
}
