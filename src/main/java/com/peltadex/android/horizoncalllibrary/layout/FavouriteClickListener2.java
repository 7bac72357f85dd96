package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Stars or unstars the contact.
 */
class FavouriteClickListener2 implements View.OnClickListener
{
	final ViewContactActivity activity;

	FavouriteClickListener2(ViewContactActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.toggleFavourite();
	}
}
