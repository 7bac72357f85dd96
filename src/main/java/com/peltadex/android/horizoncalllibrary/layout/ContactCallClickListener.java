package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * The top call button opens or closes the floating action menu.
 */
class ContactCallClickListener implements View.OnClickListener
{
	final ViewContactActivity activity;

	ContactCallClickListener(ViewContactActivity activity, ViewContactActivity contactActivity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		ViewContactActivity.floatingMenu.toggle();
	}
}
