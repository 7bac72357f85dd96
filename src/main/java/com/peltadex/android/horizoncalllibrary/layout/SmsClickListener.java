/*
 * Validates the number selected in the history and opens its conversation with the take-picture
 * action; the history activity is finished only after a conversation was opened.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.support.ActionType;

/**
 * Takes a picture for the selected number and closes the history screen.
 */
class SmsClickListener implements View.OnClickListener
{
	final ContactHistoryActivity activity;

	SmsClickListener(ContactHistoryActivity activity, ContactHistoryActivity contactActivity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		String number = activity.getSelectedNumber();
		// An empty selection or an email address shows the please-select-a-number toast and keeps
		// the screen open.
		if (StringUtils.isEmpty(number) || ContactHistoryActivity.isValidEmail(number))
		{
			MainActivity.showToast(activity, StringResourceIds.Text_Please_Select_A_Number);
			return;
		}
		MainActivity.openMessages(number, ActionType.TAKE_PICTURE, null, null);
		activity.finish();
	}
}
