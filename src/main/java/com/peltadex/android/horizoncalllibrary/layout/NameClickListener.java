package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Consumes taps on the name without acting on them.
 */
class NameClickListener implements View.OnClickListener
{
	final ContactHistoryActivity activity;

	NameClickListener(ContactHistoryActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
	}
}
