/*
 * Message action of the history screen: reads the selected number or address and either asks for
 * one or opens the conversation with ActionType.MESSAGE.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.support.ActionType;

/**
 * Starts a message to the selected number or e-mail address and closes the history screen.
 */
class HistoryMessageClickListener implements View.OnClickListener
{
	final ContactHistoryActivity activity;

	HistoryMessageClickListener(ContactHistoryActivity activity, ContactHistoryActivity contactActivity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		String number = activity.getSelectedNumber();
		// With nothing selected, a toast asks for a number and the screen stays open.
		if (StringUtils.isEmpty(number))
		{
			MainActivity.showToast(activity, StringResourceIds.Text_Please_Select_A_Number);
			return;
		}
		MainActivity.openMessages(number, ActionType.MESSAGE, null, null);
		activity.finish();
	}
}
