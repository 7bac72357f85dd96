/*
 * Click handler that shows the send menu and the message bar, then hides the floating menu as the
 * last step.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class ClickShowAndHideListener implements OnClickListener {
	final MessagesActivity activity;
	ClickShowAndHideListener(MessagesActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.setSendMenuVisible(true);
		MessagesActivity.showMessageBar(true);
		activity.setFloatingMenuVisible(false);
	}
}
