/*
 * On any touch of its view, moves focus to RegisterFragment's static documentNumberEdit and
 * returns true, which consumes the event so the view gets no further touch handling.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;

class RegisterFocusTouchListener implements View.OnTouchListener
{
	final RegisterFragment fragment;
	
	RegisterFocusTouchListener(RegisterFragment registerFragment)
	{
		fragment = registerFragment;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		RegisterFragment.documentNumberEdit.requestFocus();
		
		return true;
	}
}
