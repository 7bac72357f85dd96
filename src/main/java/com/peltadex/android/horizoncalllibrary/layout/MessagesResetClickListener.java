/*
 * Resets the messages background: paints the list white, removes the stored conversation
 * background, clears the background image view, then hides the options.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.graphics.Color;
import android.view.View;

class MessagesResetClickListener implements View.OnClickListener {
	final MessagesActivity activity;
	MessagesResetClickListener(MessagesActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		MessagesActivity.messagesList.setBackgroundColor(Color.WHITE);
		MessagesActivity.removeConversationBackground();
		// Passing null removes the bitmap, so the white list colour shows through.
		MessagesActivity.backgroundImage.setImageBitmap(null);
		MessagesActivity.hideMessagingOptions();
	}
}
