/*
 * Clicks the group options button only when the open conversation is a group, then hides the
 * messaging options.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.messages.PhoneNumbers;

class MessagesConditionalClickListener implements View.OnClickListener {
	final MessagesActivity activity;
	MessagesConditionalClickListener(MessagesActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		//only open options for groups
		if(PhoneNumbers.isGroup(MessagesActivity.getUserext())) {
			MessagesActivity.groupOptionsButton.performClick();
		}
		// This runs for groups and non-groups alike, after any group click.
		MessagesActivity.hideMessagingOptions();
	}
}
