package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class ClickRefreshHideListener implements OnClickListener {
	final MessagesActivity activity;
	ClickRefreshHideListener(MessagesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.setFloatingMenuVisible(false);
		// Passes false to sendVoicemailOrGroup, whereas the long-press path passes true.
		activity.sendVoicemailOrGroup(false);
	}
}
