/*
 * On click, reads the contact screen's selected number and shows a toast if it is empty or an
 * email address. Otherwise it opens the messages screen for that number in video-recording mode
 * and closes the contact screen.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.support.ActionType;

/**
 * Records a video for the selected number and closes the contact screen.
 */
class ActionClickListener implements View.OnClickListener
{
	final ViewContactActivity activity;

	ActionClickListener(ViewContactActivity activity, ViewContactActivity contactActivity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		String number = activity.getSelectedNumber();
		if (StringUtils.isEmpty(number) || ViewContactActivity.isValidEmail(number))
		{
			MainActivity.showToast(activity, StringResourceIds.Text_Please_Select_A_Number);
			return;
		}
		// The two trailing nulls pass no extra content to the messages screen, so only the number
		// and the action are given.
		MainActivity.openMessages(number, ActionType.TAKE_VIDEO, null, null);
		activity.finish();
	}
}
