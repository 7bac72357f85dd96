package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class PickGroupImageClickListener implements View.OnClickListener {
	final MessagesActivity activity;
	PickGroupImageClickListener(MessagesActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// pickGroupImage runs first, and the options menu is hidden after it returns.
		activity.pickGroupImage();
		MessagesActivity.hideMessagingOptions();
	}
}
