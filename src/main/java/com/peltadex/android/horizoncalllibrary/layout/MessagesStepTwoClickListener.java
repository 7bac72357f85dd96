package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class MessagesStepTwoClickListener implements View.OnClickListener {
	final MessagesActivity activity;
	MessagesStepTwoClickListener(MessagesActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// The step runs first, and the options menu is hidden after it returns.
		activity.pickGroupImage();
		MessagesActivity.hideMessagingOptions();
	}
}
