package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Looks up again whether the contact's numbers are online.
 */
class RefreshStatusClickListener implements View.OnClickListener
{
	final ContactHistoryActivity activity;

	RefreshStatusClickListener(ContactHistoryActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		new CallHistoryRefreshTask(activity, activity.phoneNumberIds).execute();
	}
}
