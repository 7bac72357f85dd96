package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Stops the advert playing in a row of the adapter's list.
 */
class AdvertClickListener implements View.OnClickListener
{
	final AdvertAdapter adapter;

	AdvertClickListener(AdvertAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v)
	{
		AdvertActivity.stopRowPlayback();
	}
}
