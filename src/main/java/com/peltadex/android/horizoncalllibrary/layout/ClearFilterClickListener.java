/*
 * Click handler that calls applyTimedMessage with interval 0 and an empty label, unlike the
 * interval listeners, which pass a positive count and its text.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class ClearFilterClickListener implements OnClickListener {
	final MessagesActivity activity;
	ClearFilterClickListener(MessagesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.applyTimedMessage(0, "");
	}
}
