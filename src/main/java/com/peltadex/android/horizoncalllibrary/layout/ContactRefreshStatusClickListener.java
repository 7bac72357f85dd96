package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Looks up again whether the contact's numbers are online.
 */
class ContactRefreshStatusClickListener implements View.OnClickListener
{
	final ViewContactActivity activity;

	ContactRefreshStatusClickListener(ViewContactActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		new ContactLookupTask(activity, activity.phoneIds).execute(new Void[0]);
	}
}
