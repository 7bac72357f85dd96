/*
 * Opens ViewContactActivity's invite dialog with the activity's label when tapped.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Offers a credit transfer to the highlighted number.
 */
class ContactTransferCreditClickListener implements View.OnClickListener
{
	final ViewContactActivity activity;

	ContactTransferCreditClickListener(ViewContactActivity activity, ViewContactActivity contactActivity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		// The label is read at click time, not when the listener is built.
		activity.showInviteDialog(activity.label);
	}
}
