/*
 * Click handler that shows the timed message menu when it is not visible and hides it when it is,
 * so each click flips it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class TimedMenuToggleClickListener implements OnClickListener {
	final MessagesActivity activity;
	TimedMenuToggleClickListener(MessagesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		if (MessagesActivity.timedMessageMenu.getVisibility() == View.VISIBLE) {
			activity.setTimedMenuVisible(false);
		} else {
			activity.setTimedMenuVisible(true);
		}
	}
}
