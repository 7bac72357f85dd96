package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * A tap outside the floating menu closes it.
 */
class ContentClickListener implements View.OnClickListener
{
	final ContactHistoryActivity activity;

	ContentClickListener(ContactHistoryActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.floatingMenuController.close();
	}
}
