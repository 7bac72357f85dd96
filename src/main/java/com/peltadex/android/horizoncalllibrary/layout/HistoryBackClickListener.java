/*
 * Back control of the contact history screen: a click finishes ContactHistoryActivity, returning
 * to the screen below it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Closes the history screen.
 */
class HistoryBackClickListener implements View.OnClickListener
{
	final ContactHistoryActivity activity;

	HistoryBackClickListener(ContactHistoryActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.finish();
	}
}
