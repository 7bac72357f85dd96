package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Closes the contact screen.
 */
class BackClickListener4 implements View.OnClickListener
{
	final ViewContactActivity activity;

	BackClickListener4(ViewContactActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.finish();
	}
}
