package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Holding 0 types a '+' on the in-call keypad. It is only shown: it has no DTMF code to send.
 */
class Digit0LongClickListener implements View.OnLongClickListener
{
	final CallActivity activity;

	Digit0LongClickListener(CallActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v)
	{
		CallActivity.dialpadNumberView.append("+");
		return true;
	}
}
