/*
 * Click handler that starts photo capture, then hides the floating menu before the message bar,
 * the same order as the video capture listener.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class ClickResetAndHideListener implements OnClickListener {
	final MessagesActivity activity;
	ClickResetAndHideListener(MessagesActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.takePhoto();
		activity.setFloatingMenuVisible(false);
		MessagesActivity.showMessageBar(false);
	}
}
