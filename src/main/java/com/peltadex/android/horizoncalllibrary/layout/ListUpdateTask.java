package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Message;

class ListUpdateTask implements Runnable {
	final ListUpdateHandler handler;
	ListUpdateTask(ListUpdateHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public void run() {
		// Passes the reload to conversationListHandler, which runs it on its own looper.
		MessagesActivity.conversationListHandler.sendMessage(Message.obtain());
	}
}
