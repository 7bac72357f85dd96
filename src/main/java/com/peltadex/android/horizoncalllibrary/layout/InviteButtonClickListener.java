/*
 * Forwards a click to the history screen's SMS invite dialog, passing along the screen's
 * statusMessage field.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Offers an invitation to the highlighted number.
 */
class InviteButtonClickListener implements View.OnClickListener
{
	final ContactHistoryActivity activity;

	InviteButtonClickListener(ContactHistoryActivity activity, ContactHistoryActivity contactActivity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.showSmsInviteDialog(activity.statusMessage);
	}
}
