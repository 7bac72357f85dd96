/*
 * On a click, checks the number selected on the contact screen, opens its conversation with the
 * file picker action, and closes the screen.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.support.ActionType;

/**
 * Sends a file to the selected number and closes the contact screen.
 */
class ContactSendFileClickListener implements View.OnClickListener
{
	final ViewContactActivity activity;

	ContactSendFileClickListener(ViewContactActivity activity, ViewContactActivity contactActivity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		String number = activity.getSelectedNumber();
		// An empty selection or an e-mail address is refused. A toast asks for a number, and the
		// screen stays open.
		if (StringUtils.isEmpty(number) || ViewContactActivity.isValidEmail(number))
		{
			MainActivity.showToast(activity, StringResourceIds.Text_Please_Select_A_Number);
			return;
		}
		// The two null arguments are passed through to openMessages. The activity finishes only
		// after the conversation is requested.
		MainActivity.openMessages(number, ActionType.SELECT_FILE, null, null);
		activity.finish();
	}
}
