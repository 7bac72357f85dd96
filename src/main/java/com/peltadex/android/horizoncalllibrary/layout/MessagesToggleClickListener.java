/*
 * Switches secure messaging on or off based on the activity's static secureMode flag, then updates
 * the secure UI and hides the options.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class MessagesToggleClickListener implements View.OnClickListener {
	final MessagesActivity activity;
	MessagesToggleClickListener(MessagesActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// stops or starts secure messaging depending on the current mode
		if (MessagesActivity.secureMode) {
			activity.stopSecureConversation();
		} else {
			activity.startSecureConversation();
		}
		// This runs after the start or stop call, so it sees whatever state that call leaves.
		MessagesActivity.updateSecureUi();
		MessagesActivity.hideMessagingOptions();
	}
}
