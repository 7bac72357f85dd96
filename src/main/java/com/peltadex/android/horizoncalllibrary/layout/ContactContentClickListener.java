package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * A tap outside the floating menu closes it.
 */
class ContactContentClickListener implements View.OnClickListener
{
	final ViewContactActivity activity;

	ContactContentClickListener(ViewContactActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		ViewContactActivity.floatingMenu.close();
	}
}
