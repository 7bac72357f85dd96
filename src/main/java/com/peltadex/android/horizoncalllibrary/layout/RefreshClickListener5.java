package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Offers an invitation to the highlighted number.
 */
class RefreshClickListener5 implements View.OnClickListener
{
	final ViewContactActivity activity;

	RefreshClickListener5(ViewContactActivity activity, ViewContactActivity contactActivity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.showSmsInviteDialog(activity.label);
	}
}
