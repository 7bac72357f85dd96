/*
 * On long click, opens the group options and hides the messaging options, but only when the open
 * conversation is a group.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.messages.PhoneNumbers;

class MessagesLongClickListener implements View.OnLongClickListener {
	final MessagesActivity activity;
	MessagesLongClickListener(MessagesActivity activity) {
		this.activity = activity;
	}

	public boolean onLongClick(View v) {
		if (PhoneNumbers.isGroup(MessagesActivity.getUserext())) {
			//only open options for groups
			MessagesActivity.groupOptionsButton.performClick();
			MessagesActivity.hideMessagingOptions();
		}
		// Always consumes the long click, even for non-groups where nothing else happens.
		return true;
	}
}
