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
			// When calls are disabled, the click does nothing.
			if (!MessagesActivity.callDisabled) {
				// After stripping, the rest must parse as a long. Otherwise the error is logged
				// and no call starts.
				Long number = Long.valueOf(Session.stripDialCharacters(MessagesActivity.currentNumber));
				new StartCallTask(activity,number).executeTask(new Void[0]);
			}
		} catch (NumberFormatException e) {
			Session.logError(MessagesActivity.TAG,
					"Userext was not a valid number", e);
		}
	}
}
