/*
 * Click listener that passes the clicked view to the CallActivity's ChangeQuality method.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ChangeQualityClickListener implements View.OnClickListener {
	final CallActivity activity;
	
	ChangeQualityClickListener(CallActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void onClick(View v) {
        activity.ChangeQuality(v);
    }

	
}
