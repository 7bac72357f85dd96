package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Holding * types a pause (',') on the in-call keypad. It is only shown: it has no DTMF code to send.
 */
class AsteriskLongClickListener implements View.OnLongClickListener
{
	final CallActivity activity;

	AsteriskLongClickListener(CallActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v)
	{
		CallActivity.dialpadNumberView.append(",");
		return true;
	}
}
