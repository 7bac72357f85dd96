/*
 * Delegates each click to the activity's handleBack and does nothing else.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class MessagesRefreshClickListener implements View.OnClickListener {
	final MessagesActivity activity;
	MessagesRefreshClickListener(MessagesActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.handleBack();
			}
}
