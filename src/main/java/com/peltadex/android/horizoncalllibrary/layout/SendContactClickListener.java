/*
 * Opens a message screen for the stored recipient from the conversation list, carrying the current
 * filter text along as the message.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.support.ActionType;

class SendContactClickListener implements View.OnClickListener {
	final MessageConversationsAdapter owner;
	final String recipient;

	SendContactClickListener(MessageConversationsAdapter owner, String recipient) {
		this.owner = owner;
		this.recipient = recipient;
	}

	public void onClick(View row) {
		try {
			// The list is hidden only when it exists and has at least one footer view.
			if (MessageConversationsFragment.conversationList != null
					&& MessageConversationsFragment.conversationList.getFooterViewsCount() > 0) {
				MessageConversationsFragment.conversationList
						.setVisibility(View.INVISIBLE);
			}
			// The current filter text becomes the conversation's search text.
			String message = MessageConversationsFragment.filterEditText
					.getText().toString();
			// The launching activity comes from the adapter's owner, and the fourth argument is
			// passed as null.
			MainActivity
					.openMessages(owner.owner.getActivity(),
									recipient,
									ActionType.MESSAGE,
									null,
									message);
		} catch (Exception e) {
			// Any exception here, such as one from a null filterEditText, is logged and the click
			// has no further effect; the list may already be hidden by then.
			Session.logError(MessageConversationsFragment.TAG,
					"Error Selecting Contact", e);
		}
	}

}
