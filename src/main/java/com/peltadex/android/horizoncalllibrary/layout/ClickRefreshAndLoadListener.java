/*
 * Click handler that hides the floating menu, toggles the soft keyboard and then opens the SMS
 * invite, in that order.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class ClickRefreshAndLoadListener implements OnClickListener {
	final MessagesActivity activity;
	ClickRefreshAndLoadListener(MessagesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.setFloatingMenuVisible(false);
		MessagesActivity.toggleKeyboard();
		activity.showSmsInvite();
	}
}
