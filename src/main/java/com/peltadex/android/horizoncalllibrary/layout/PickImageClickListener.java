package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class PickImageClickListener implements View.OnClickListener {
	final MessagesActivity activity;
	PickImageClickListener(MessagesActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// pickImage runs first, and the options menu is hidden after it returns.
		activity.pickImage();
		MessagesActivity.hideMessagingOptions();
	}
}
