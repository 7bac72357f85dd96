/*
 * Passes the contact screen's label, read at click time, to showSmsInviteDialog; no number check
 * is made here, unlike the gallery button.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Offers an invitation to the highlighted number.
 */
class SmsInviteClickListener implements View.OnClickListener
{
	final ViewContactActivity activity;

	SmsInviteClickListener(ViewContactActivity activity, ViewContactActivity contactActivity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.showSmsInviteDialog(activity.label);
	}
}
