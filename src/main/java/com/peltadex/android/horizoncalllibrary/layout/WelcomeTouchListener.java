/*
 * Hands every touch on the welcome view to the fragment's gesture detector. The touch counts as
 * consumed exactly when the detector reports it handled.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;

class WelcomeTouchListener implements View.OnTouchListener{

    final WelcomeFragment fragment;

    WelcomeTouchListener(WelcomeFragment fragment){
        this.fragment=fragment;
    }

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		return fragment.gestureDetector.onTouchEvent(event);
	}
}
