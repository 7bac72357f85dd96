/*
 * Click listener that shows the dialpad by calling showKeypad on the CallActivity it was built
 * with.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
	final CallActivity activity;
	
	ButtonClickListener(CallActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Show dialpad
	 */
	public void onClick(View v) {
		activity.showKeypad();
	}

}
