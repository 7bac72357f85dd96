package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;

/**
 * Highlights the top-up option of the user options panel while it is pressed.
 */
class TopUpOptionTouchListener implements View.OnTouchListener {

	final MainActivity activity;

	TopUpOptionTouchListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.highlightOnTouch(v, event);
		// Not consumed, so the click listener of the same option still runs.
		return false;
	}
}
