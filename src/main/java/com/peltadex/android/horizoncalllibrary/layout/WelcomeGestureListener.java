package com.peltadex.android.horizoncalllibrary.layout;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Swipe detection for the welcome page: a horizontal fling (faster sideways than up or down) ends
 * the welcome screen.
 */
class WelcomeGestureListener extends GestureDetector.SimpleOnGestureListener {

	final WelcomeFragment fragment;

	WelcomeGestureListener(WelcomeFragment fragment) {
		this.fragment = fragment;
	}

	/** The touch must be taken from its start, or no fling is reported. */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (Math.abs(velocityX) > Math.abs(velocityY) && fragment.getActivity() instanceof WelcomeActivity) {
			((WelcomeActivity) fragment.getActivity()).onWelcomeDone();
			return true;
		}
		return false;
	}
}
