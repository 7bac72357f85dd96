package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Hides the in-call keypad again (ButtonClickListener shows it).
 */
class CloseDialpadClickListener implements View.OnClickListener
{
	final CallActivity activity;

	CloseDialpadClickListener(CallActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		CallActivity.keypadLayout.setVisibility(View.GONE);
	}
}
