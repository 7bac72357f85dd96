package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.dialog.AddConferenceUserDialog;

/**
 * Offers to add an app user or a contact to the call, making it a conference. A call that was reserved as a line call (billing code 1, ReservedLine) adds participants as line calls too.
 */
class ConferenceClickListener implements View.OnClickListener
{
	final CallActivity activity;

	ConferenceClickListener(CallActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		boolean isLineCall = CallActivity.callManager != null && CallActivity.callManager.getBillingCode() == 1;
		new AddConferenceUserDialog(activity, isLineCall).show();
	}
}
