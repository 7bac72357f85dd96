package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Declines the offer to redial as a line call: the prompt goes and the call keeps waiting for an answer.
 */
class OffnetRejectClickListener implements View.OnClickListener
{
	final CallActivity activity;

	OffnetRejectClickListener(CallActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		CallActivity.hideOffnetPrompt();
	}
}
