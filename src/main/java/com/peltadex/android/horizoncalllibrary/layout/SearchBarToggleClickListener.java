/*
 * On click, toggles the activity's search bar, then hides the messaging options menu.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class SearchBarToggleClickListener implements View.OnClickListener {
	final MessagesActivity activity;
	SearchBarToggleClickListener(MessagesActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.toggleSearchBar();
		MessagesActivity.hideMessagingOptions();
	}
}
