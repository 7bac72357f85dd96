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
				// After stripping, the rest must parse as a long. Otherwise the error is logged
				// and no call starts.
				Long number = Long.valueOf(Session.stripDialCharacters(MessagesActivity.getUserext()));
				MainActivity.startCall(activity, String.valueOf(number), true);
			}
		} catch (NumberFormatException e) {
			Session.logError(MessagesActivity.logTag,
					"Userext was not a valid number", e);
		}
	}
}
