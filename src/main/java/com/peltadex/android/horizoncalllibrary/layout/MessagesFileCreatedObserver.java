/*
 * Watches a path and sends a screenshot through the activity whenever a CREATE event is reported;
 * all other events are ignored.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.FileObserver;

class MessagesFileCreatedObserver extends FileObserver {
	final MessagesActivity activity;
	MessagesFileCreatedObserver(MessagesActivity activity, String path,
			int mask) {
		super(path, mask);
		this.activity = activity;
	}

	/**
	 * FileObserver delivers events on its own thread, not the UI thread.
	 */
	public void onEvent(int event, String path) {
		if (event == FileObserver.CREATE) {
			activity.sendScreenshot(true);
		}
		return;
	}
}
