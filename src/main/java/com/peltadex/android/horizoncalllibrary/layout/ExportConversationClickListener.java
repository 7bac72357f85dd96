/*
 * On click, asks the activity to export the conversation, then hides the messaging options menu.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ExportConversationClickListener implements View.OnClickListener {
	final MessagesActivity activity;
	ExportConversationClickListener(MessagesActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.exportConversation();
		MessagesActivity.hideMessagingOptions();
	}
}
