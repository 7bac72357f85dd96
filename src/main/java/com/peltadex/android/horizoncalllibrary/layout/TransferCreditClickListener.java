/*
 * On a tap, calls the stored activity's showInviteDialog with that activity's statusMessage field,
 * which is read at click time and not when the listener is made.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Offers a credit transfer to the highlighted number.
 */
class TransferCreditClickListener implements View.OnClickListener
{
	final ContactHistoryActivity activity;

	TransferCreditClickListener(ContactHistoryActivity activity, ContactHistoryActivity contactActivity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.showInviteDialog(activity.statusMessage);
	}
}
