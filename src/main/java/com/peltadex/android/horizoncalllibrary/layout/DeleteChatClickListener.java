/*
 * Deletes the chat with the stored call id when clicked, and refreshes the conversation list only
 * if the delete reports success; a failed delete leaves the list unchanged.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;

class DeleteChatClickListener implements View.OnClickListener {
	final MessageConversationsAdapter owner;
	final long callId;
	DeleteChatClickListener(MessageConversationsAdapter owner, long callId) {
		this.owner = owner;
		this.callId = callId;
	}

	public void onClick(View v) {
		// delete the chat and refresh the list on success
		if (Session.deleteChat(callId)) {
			MessageConversationsFragment.refreshConversations();
		}
	}
}
