package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.StringResourceIds;

class MessagesSubmitClickListener implements View.OnClickListener {
	final MessagesActivity activity;
	MessagesSubmitClickListener(MessagesActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// Asks for the number to add to the open group. The menu is hidden right after start returns.
		new LabelledTask(activity, activity, activity.getString(StringResourceIds.Text_Invite_To_Group),
				activity.getString(StringResourceIds.Text_Add_Member)).start();
		MessagesActivity.hideMessagingOptions();
	}
}
