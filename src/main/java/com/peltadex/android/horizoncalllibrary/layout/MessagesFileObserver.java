/*
 * Sends a screenshot when a watched file is opened, skipping a path that was already sent.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.FileObserver;

import com.peltadex.android.horizoncalllibrary.Session;

class MessagesFileObserver extends FileObserver {
	final MessagesActivity activity;
	MessagesFileObserver(MessagesActivity activity, String path,
			int mask) {
		super(path, mask);
		this.activity = activity;
	}

	public void onEvent(int event, String path) {
		// The shared lock serialises the check and the update of lastScreenshotPath with any other
		// code holding it.
		synchronized (MessagesActivity.lock) {

			if (event == FileObserver.OPEN) {
				// The comparison ignores case, so opening "Shot.png" after "shot.png" counts as a
				// repeat and sends nothing.
				if (path.equalsIgnoreCase(MessagesActivity.lastScreenshotPath)) {
					Session.logDebug(MessagesActivity.logTag,
							"Tried to send more than once");
					return;
				} else {
					MessagesActivity.lastScreenshotPath = path;
				}

				activity.sendScreenshot(true);
			}
		}
		return;
	}
}
