/*
 * Ends the current call when tapped, by calling CallActivity.EndCall; the view is not used.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * The keypad's end-call button hangs up.
 */
class ExitCallClickListener implements View.OnClickListener
{
	final CallActivity activity;

	ExitCallClickListener(CallActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.EndCall();
	}
}
