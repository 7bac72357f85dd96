/*
 * Click handler that starts picture picking through the activity, then hides the message bar
 * through a static call and the floating menu.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class ClickClearAndHideListener implements OnClickListener {
	final MessagesActivity activity;
	ClickClearAndHideListener(MessagesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.pickPicture();
		MessagesActivity.showMessageBar(false);
		activity.setFloatingMenuVisible(false);
	}
}
