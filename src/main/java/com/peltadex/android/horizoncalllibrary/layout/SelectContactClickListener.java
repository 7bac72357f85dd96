/*
 * Click handler for a dialog about one stored message: it sends the phone number as an SMS text,
 * deletes the message by sessionId and dismisses the dialog.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.peltadex.android.horizoncalllibrary.Session;

final class SelectContactClickListener implements OnClickListener {
	final long sessionId;
	final Dialog dialog;
	final String phoneNumber;
	final MessagesActivity activity;
	SelectContactClickListener(MessagesActivity activity, String phoneNumber, long sessionId, Dialog dialog) {
		this.activity = activity;
		this.phoneNumber = phoneNumber;
		this.sessionId = sessionId;
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		// The SMS button is clicked before the number is typed in, so whatever that click sets up
		// is in place when composeAndSend runs.
		activity.getSmsButton().performClick();
		MessagesActivity.messageInput.setText(phoneNumber);
		MessagesActivity.composeAndSend();
		// The stored message is deleted only after the send call returns.
		Session.deleteMessageFromDb(sessionId);
		dialog.dismiss();
	}
}
