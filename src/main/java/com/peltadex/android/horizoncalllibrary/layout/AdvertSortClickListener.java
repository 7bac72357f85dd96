package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Switches the advert list between most credit first and soonest expiry first.
 */
class AdvertSortClickListener implements View.OnClickListener
{
	final AdvertActivity activity;

	AdvertSortClickListener(AdvertActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.toggleSort();
	}
}
