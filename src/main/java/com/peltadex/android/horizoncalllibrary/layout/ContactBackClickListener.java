/*
 * Ignores the clicked view and only finishes the ViewContactActivity given at construction.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Closes the contact screen.
 */
class ContactBackClickListener implements View.OnClickListener
{
	final ViewContactActivity activity;

	ContactBackClickListener(ViewContactActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.finish();
	}
}
