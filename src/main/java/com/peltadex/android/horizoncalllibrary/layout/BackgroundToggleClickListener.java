/*
 * Toggles notifications for one conversation row's number, swaps the clicked view's icon to match
 * the result, then refreshes the conversation list.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.messages.PhoneNumbers;

class BackgroundToggleClickListener implements View.OnClickListener {
	final MessageConversationsAdapter owner;
	final String number;
	BackgroundToggleClickListener(MessageConversationsAdapter owner, String number) {
		this.owner = owner;
		this.number = number;
	}

	public void onClick(View v) {
		boolean isGroupNumber = PhoneNumbers.isGroup(number);
		long chatId = Session.getChatIdByNumber(number);
		// The group flag and the chat id, as a string, are passed along with the raw number; a
		// true result shows the on icon and false shows the off icon.
		if (owner.toggleNotifications(isGroupNumber, String
				.valueOf(chatId), number)) {
			// Clearing the resource first drops any background set by id before the drawable is
			// applied.
			v.setBackgroundResource(0);
			v.setBackground(owner.notificationsOnIcon);
		} else {
			v.setBackgroundResource(0);
			v.setBackground(owner.notificationsOffIcon);
		}
		// refresh
		MessageConversationsFragment.refreshConversations();
	}
}
