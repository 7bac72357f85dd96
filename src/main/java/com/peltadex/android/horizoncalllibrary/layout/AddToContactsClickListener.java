/*
 * On click, runs the activity's addToContacts and then hides the messaging options through the
 * static hideMessagingOptions.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class AddToContactsClickListener implements View.OnClickListener {
	final MessagesActivity activity;
	AddToContactsClickListener(MessagesActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.addToContacts();
		MessagesActivity.hideMessagingOptions();
	}
}
