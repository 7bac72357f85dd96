/*
 * Starts a call to the open conversation's number from the messages screen, unless the app is
 * SMS-only.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;

class MessagesCallClickListener implements View.OnClickListener {
	final MessagesActivity activity;
	MessagesCallClickListener(MessagesActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {

		try {
			// SMS-only builds make no calls, so the click does nothing.
			if (!Session.isSmsOnlyApp) {
				// Dial characters are stripped first, so only the remaining text is checked and
				// dialed.
				String digits = Session.stripDialCharacters(MessagesActivity.getUserext());
				// The parsed value is discarded. Parsing only rejects text such as "12a", an empty
				// string or digits beyond long range, which throw and skip the call.
				Long.valueOf(digits);
				MainActivity.startCall(activity, digits, true);
			}
		} catch (NumberFormatException e) {
			Session.logError(MessagesActivity.logTag,
					"Userext was not a valid number", e);
		}
	}
}
