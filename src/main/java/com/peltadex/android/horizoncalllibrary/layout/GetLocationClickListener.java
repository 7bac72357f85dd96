/*
 * Click handler that takes the activity's selected number, opens the messages screen with a
 * get-location action for it, and then finishes the contact history activity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.support.ActionType;

class GetLocationClickListener implements View.OnClickListener
{
	final ContactHistoryActivity activity;

	@SuppressWarnings({"unused","AccessingNonPublicFieldOfAnotherObject"})
	GetLocationClickListener (ContactHistoryActivity activity)
	{
		this.activity = activity;
	}

	@Override
    public void onClick (View v)
		{
		String selectedNumber = activity.getSelectedNumber();
		MainActivity.openMessages(selectedNumber, ActionType.GET_LOCATION, null, null);
		activity.finish();
		}
}
