package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Plays the row's advert in the row (or stops it), without starting a call.
 */
class AdvertHeaderClickListener implements View.OnClickListener
{
	final AdvertAdapter adapter;
	final int id;
	final int direction;
	final boolean isNew;
	final int status;
	final String reference;

	AdvertHeaderClickListener(AdvertAdapter adapter, int id, int direction, boolean isNew, int status, String reference)
	{
		this.adapter = adapter;
		this.id = id;
		this.direction = direction;
		this.isNew = isNew;
		this.status = status;
		this.reference = reference;
	}

	@Override
	public void onClick(View v)
	{
		AdvertActivity.playInRow(adapter.activity, id, direction, isNew, status, reference);
	}
}
