/*
 * Click handler that hides the floating menu, toggles the soft keyboard and then shows the message
 * bar, so the bar appears after the menu closes.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class ClickRefreshAndShowListener implements OnClickListener {
	final MessagesActivity activity;
	ClickRefreshAndShowListener(MessagesActivity activity) {
		this.activity = activity;
	}

	
	@Override
	public void onClick(View v) {
		activity.setFloatingMenuVisible(false);
		MessagesActivity.toggleKeyboard();
		MessagesActivity.showMessageBar(true);
	}
}
