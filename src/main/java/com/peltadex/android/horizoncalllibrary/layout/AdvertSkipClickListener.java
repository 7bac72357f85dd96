/*
 * Ignores the clicked view and forwards the click to skipAdvert on the AdvertActivity given at
 * construction.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Calls without an advert.
 */
class AdvertSkipClickListener implements View.OnClickListener
{
	final AdvertActivity activity;

	AdvertSkipClickListener(AdvertActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.skipAdvert();
	}
}
