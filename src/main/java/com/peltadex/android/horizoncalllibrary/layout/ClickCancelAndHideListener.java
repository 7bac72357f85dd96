/*
 * Click handler that starts video picking through the activity, then hides the message bar through
 * a static call and the activity's floating menu.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class ClickCancelAndHideListener implements OnClickListener {
	final MessagesActivity activity;
	ClickCancelAndHideListener(MessagesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.pickVideo();
		MessagesActivity.showMessageBar(false);
		activity.setFloatingMenuVisible(false);
	}
}
