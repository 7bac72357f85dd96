package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class NotificationsToggleClickListener implements View.OnClickListener {
	final MessagesActivity activity;
	NotificationsToggleClickListener(MessagesActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// Notifications toggle first, then the options menu is hidden.
		activity.toggleNotifications();
		MessagesActivity.hideMessagingOptions();
	}
}
