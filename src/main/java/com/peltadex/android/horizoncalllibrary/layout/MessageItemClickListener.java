/*
 * Opens a contact screen or a conversation when a message row is clicked, choosing the target from
 * the contact lookup for the row's number.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.UpdateSource;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;

class MessageItemClickListener implements View.OnClickListener {
	final MessageConversationsAdapter owner;
	final String phoneNumber;
	final long messageId;
	MessageItemClickListener(MessageConversationsAdapter owner,
			String phoneNumber, long messageId) {
		this.owner = owner;
		this.phoneNumber = phoneNumber;
		this.messageId = messageId;
	}

	public void onClick(View v) {
		// getContactName is called with false; its result serves as the value to normalize and
		// also as the conversation to load.
		String contactPhoneNumberOrId = Session.getContactName(phoneNumber,
				false);
		String normalizedPhoneNumber = Session.normalizePhoneNumber(contactPhoneNumberOrId);

		// If the normalized value is empty and messageId is 42, contact 42 opens; if it is -1, the
		// looked-up value loads as a conversation. A non-empty value always loads the
		// conversation.
		if(StringUtils.isEmpty(normalizedPhoneNumber) ) {
			if ( messageId > -1)
				owner.openContact(String
						.valueOf(messageId), contactPhoneNumberOrId);
			else
				MessagesActivity.loadConversation(contactPhoneNumberOrId, UpdateSource.Updating_From_Conversation_List);
		}
		else {
			MessagesActivity.loadConversation(contactPhoneNumberOrId, UpdateSource.Updating_From_Conversation_List);
		}
	}
}
