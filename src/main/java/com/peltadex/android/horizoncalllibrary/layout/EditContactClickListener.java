package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * The top call button opens or closes the floating action menu.
 */
class EditContactClickListener implements View.OnClickListener
{
	final ContactHistoryActivity activity;

	EditContactClickListener(ContactHistoryActivity activity, ContactHistoryActivity contactActivity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.floatingMenuController.toggle();
	}
}
