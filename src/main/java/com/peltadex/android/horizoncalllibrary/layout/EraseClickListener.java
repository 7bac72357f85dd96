package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Removes the last character typed on the in-call keypad.
 */
class EraseClickListener implements View.OnClickListener
{
	final CallActivity activity;

	EraseClickListener(CallActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.eraseDialpadChar();
	}
}
