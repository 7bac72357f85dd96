/*
 * Click handler that starts file picking through the activity, then hides the message bar through
 * a static call and the floating menu.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class ClickEndAndHideListener implements OnClickListener {
	final MessagesActivity activity;
	ClickEndAndHideListener(MessagesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.pickFile();
		MessagesActivity.showMessageBar(false);
		activity.setFloatingMenuVisible(false);
	}
}
