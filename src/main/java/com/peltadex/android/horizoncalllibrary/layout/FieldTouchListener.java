/*
 * Moves focus to RegisterFragment's static document-number field, whichever view was touched, and
 * sets its text to empty when StringUtils.isBlank reports it blank.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.StringUtils;

class FieldTouchListener implements View.OnTouchListener
{
	final RegisterFragment fragment;

	FieldTouchListener(RegisterFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent)
	{
		RegisterFragment.documentNumberEdit.requestFocus();
		if (StringUtils.isBlank(RegisterFragment.documentNumberEdit.getText().toString()))
		{
			RegisterFragment.documentNumberEdit.setText("");
		}
		// Returning true consumes the touch, so the touched view's own touch handling does not
		// run.
		return true;
	}
}
