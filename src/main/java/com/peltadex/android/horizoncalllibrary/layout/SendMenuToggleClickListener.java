/*
 * Click handler that shows the send menu when the floating menu layout is not visible and hides it
 * when it is; advert mode does nothing.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

import com.peltadex.android.horizoncalllibrary.Session;

class SendMenuToggleClickListener implements OnClickListener {
	final MessagesActivity activity;
	SendMenuToggleClickListener(MessagesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		if (!Session.isAdvertMode()) {
			// Both GONE and INVISIBLE count as hidden and lead to showing.
			if (MessagesActivity.floatingMenuLayout.getVisibility() == View.VISIBLE) {
				activity.setSendMenuVisible(false);
			} else {
				activity.setSendMenuVisible(true);
			}
		}
	}
}
