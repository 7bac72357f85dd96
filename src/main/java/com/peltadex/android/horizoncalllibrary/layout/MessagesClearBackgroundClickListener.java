/*
 * Makes the messages list background transparent, opens the activity's background picker, then
 * hides the options menu.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.graphics.Color;
import android.view.View;

class MessagesClearBackgroundClickListener implements View.OnClickListener {
	final MessagesActivity activity;
	MessagesClearBackgroundClickListener(MessagesActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		MessagesActivity.messagesList
		.setBackgroundColor(Color.TRANSPARENT);
		activity.pickBackground();
		MessagesActivity.hideMessagingOptions();
	}
}
