package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.UpdateSource;

final class ConversationListHandler extends Handler {
	ConversationListHandler(Looper looper) {
		super(looper);
	}
	
	@Override
	public void handleMessage(Message msg) {
		// The current filter text is stored in filterText before reloading, so the list matches
		// what is typed now.
		MessagesActivity.filterText = MessagesActivity.filterEdit.getText().toString();
		MessagesActivity.loadConversation(MessagesActivity.filterText, UpdateSource.Updating_From_Conversation_List);

	}
}
