/*
 * Long-press handler that first tries to stop voicemail playback, and otherwise starts a voicemail
 * or group send and raises longPressActive, which the touch listener reads on release.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnLongClickListener;

import com.peltadex.android.horizoncalllibrary.Session;

class LongPressListener implements OnLongClickListener {
	final MessagesActivity activity;
	LongPressListener(MessagesActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public boolean onLongClick(View v) {
		if (MessagesActivity.cancelVoicemailPlayback()) {
			// Returning false leaves the long click unconsumed when the press only stopped
			// playback.
			return false;
		}		
		if (!Session.isAdvertMode()) {
			MessagesActivity.hideMessagingOptions();
			activity.sendVoicemailOrGroup(true);
			MessagesActivity.longPressActive = true;
		}
		// Returns true even in advert mode, where nothing else happens.
		return true;
	}
}
