/*
 * Forwards touches on the remove-background option to the activity's highlightOnTouch and returns
 * false, so normal click handling continues.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;

class RemoveBackgroundOptionTouchListener implements View.OnTouchListener {
	final MessagesActivity activity;
	RemoveBackgroundOptionTouchListener(MessagesActivity activity) {
		this.activity = activity;
	}

	public boolean onTouch(View v, MotionEvent event) {
		activity.highlightOnTouch(v, event);
		return false;
	}

}
