package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class MessagesStepSixClickListener implements View.OnClickListener {
	final MessagesActivity activity;
	MessagesStepSixClickListener(MessagesActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// Notifications toggle first, then the options menu is hidden.
		activity.toggleNotifications();
		MessagesActivity.hideMessagingOptions();
	}
}
