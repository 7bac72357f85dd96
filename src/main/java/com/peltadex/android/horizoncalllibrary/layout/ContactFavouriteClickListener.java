/*
 * Forwards each click to ViewContactActivity.toggleFavourite, which switches the contact's
 * favourite state; the clicked view is not used.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Stars or unstars the contact.
 */
class ContactFavouriteClickListener implements View.OnClickListener
{
	final ViewContactActivity activity;

	ContactFavouriteClickListener(ViewContactActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.toggleFavourite();
	}
}
