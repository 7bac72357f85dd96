/*
 * Handles a click on a conversation's photo: for a non-group number it opens the contact screen or
 * loads the conversation, and for a group it does nothing.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.UpdateSource;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.messages.PhoneNumbers;

class ConversationPhotoClickListener implements View.OnClickListener {
	final MessageConversationsAdapter owner;
	final String number;
	final long rowId;
	final String message;
	ConversationPhotoClickListener(MessageConversationsAdapter owner, String number, long rowId, String message) {
		this.owner = owner;
		this.number = number;
		this.rowId = rowId;
		this.message = message;
	}

	public void onClick(View v) {
		// if not a group
		if (!PhoneNumbers.isGroup(number)) {
		// open the contact screen when a row id is known, else the conversation
			if (rowId > -1) {
				// A rowId of -1 or less counts as unknown, so -1 skips this branch and loads the
				// conversation instead.
				Session.clearLongCache();
				owner.openContact(String.valueOf(rowId), message);
			} else {
				// The stored message string, not the number, is what gets loaded as the
				// conversation.
				MessagesActivity.loadConversation(
						message, UpdateSource.Updating_From_Conversation_List);
			}
		}
	}
}
