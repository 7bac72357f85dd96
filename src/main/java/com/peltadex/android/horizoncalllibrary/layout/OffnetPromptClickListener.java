package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Takes taps on the line-call prompt's background, so they do not reach the contact image beneath it; only its two buttons act.
 */
class OffnetPromptClickListener implements View.OnClickListener
{
	final CallActivity activity;

	OffnetPromptClickListener(CallActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		// Nothing to do: being clickable is what keeps the tap on the prompt.
	}
}
