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
		// The unread count is taken before the update and saved with the new SMS choice. Checked (SMS)
		// hides the subject divider; unchecked shows it.
		int unreadCount = activity.countUnreadMessages();
		Session.updateChatUnsentMessages(Session.getChatIdByNumber(MessagesActivity.getUserext()), unreadCount, isChecked);
		if (isChecked) {
			MessagesActivity.subjectDividerLayout.setVisibility(View.GONE);
		} else {
			MessagesActivity.subjectDividerLayout.setVisibility(View.VISIBLE);
		}
	}
}
