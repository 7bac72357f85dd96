package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class MessagesStepOneClickListener implements View.OnClickListener {
	final MessagesActivity activity;
	MessagesStepOneClickListener(MessagesActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// The step runs first, and the options menu is hidden after it returns.
		activity.pickImage();
		MessagesActivity.hideMessagingOptions();
	}
}
