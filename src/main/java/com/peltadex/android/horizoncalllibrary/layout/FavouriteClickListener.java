/*
 * Forwards each click to ContactHistoryActivity.toggleFavourite, which switches the contact's
 * favourite state; the clicked view is not used.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Stars or unstars the contact.
 */
class FavouriteClickListener implements View.OnClickListener
{
	final ContactHistoryActivity activity;

	FavouriteClickListener(ContactHistoryActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.toggleFavourite();
	}
}
