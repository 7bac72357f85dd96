package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Message;

class ListUpdateTask implements Runnable {
	final ListUpdateHandler handler;
	ListUpdateTask(ListUpdateHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public void run() {
		// Passes the reload to filterHandler, which runs it on the main looper.
		MessagesActivity.filterHandler.sendMessage(Message.obtain());
	}
}
