package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.widget.CompoundButton;

import com.peltadex.android.horizoncalllibrary.Session;

class SeenCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final MessagesActivity activity;
	SeenCheckedChangeListener(MessagesActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The unread count is taken before the update and sent with the new state. Checked hides
		// the unread divider; unchecked shows it.
		int unreadCount = activity.countUnreadMessages();
		Session.updateChatUnsentMessages(MessagesActivity.chatId, unreadCount, isChecked);
		if (isChecked) {
			MessagesActivity.unreadDivider.setVisibility(View.GONE);
		} else {
			MessagesActivity.unreadDivider.setVisibility(View.VISIBLE);
		}
	}
}
