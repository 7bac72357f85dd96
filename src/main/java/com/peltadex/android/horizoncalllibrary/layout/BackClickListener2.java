package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Closes the history screen.
 */
class BackClickListener2 implements View.OnClickListener
{
	final ContactHistoryActivity activity;

	BackClickListener2(ContactHistoryActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.finish();
	}
}
