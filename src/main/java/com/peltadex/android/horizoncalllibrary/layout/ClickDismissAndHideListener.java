/*
 * Click handler that starts video capture, then hides the floating menu before the message bar,
 * the reverse of the picking listeners' hiding order.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class ClickDismissAndHideListener implements OnClickListener {
	final MessagesActivity activity;
	ClickDismissAndHideListener(MessagesActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.takeVideo();
		activity.setFloatingMenuVisible(false);
		MessagesActivity.showMessageBar(false);
	}
}
