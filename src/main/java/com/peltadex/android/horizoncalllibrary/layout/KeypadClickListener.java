package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Takes taps on the keypad's background, so they do not reach the in-call controls beneath it.
 */
class KeypadClickListener implements View.OnClickListener
{
	final CallActivity activity;

	KeypadClickListener(CallActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		// Nothing to do: being clickable is what keeps the tap on the keypad.
	}
}
