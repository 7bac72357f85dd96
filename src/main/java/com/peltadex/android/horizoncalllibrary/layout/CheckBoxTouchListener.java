/*
 * Touch listener for a row's check box. It always returns false, so it never consumes the touch
 * and the box keeps its normal checking behaviour.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;

class CheckBoxTouchListener implements View.OnTouchListener
{
	final PhoneNumberListAdapter adapter;

	@SuppressWarnings({"unused","AccessingNonPublicFieldOfAnotherObject"})
	CheckBoxTouchListener (PhoneNumberListAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
    public boolean onTouch (View view, MotionEvent motionEvent)
	{
		return false;
	}
}
