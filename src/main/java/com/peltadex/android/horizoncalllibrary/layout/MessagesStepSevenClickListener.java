package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class MessagesStepSevenClickListener implements View.OnClickListener {
	final MessagesActivity activity;
	MessagesStepSevenClickListener(MessagesActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// The search bar toggles first, then the options menu is hidden.
		activity.toggleSearchBar();
		MessagesActivity.hideMessagingOptions();
	}
}
