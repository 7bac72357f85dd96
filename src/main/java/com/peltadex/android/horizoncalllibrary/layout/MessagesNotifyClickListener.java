/*
 * Opens the conversation for the current user extension through the activity, then hides the
 * messaging options.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class MessagesNotifyClickListener implements View.OnClickListener {
	final MessagesActivity activity;
	MessagesNotifyClickListener(MessagesActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.openConversation(MessagesActivity.getUserext());
		MessagesActivity.hideMessagingOptions();
	}
}
