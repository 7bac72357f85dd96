/*
 * Touch handler that pairs with the long-press listener. A press clears longPressActive, and a
 * release after a long press records the voicemail for recordingGroupId when a path and group are
 * set.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

class PressReleaseTouchListener implements OnTouchListener {
	final MessagesActivity activity;
	PressReleaseTouchListener(MessagesActivity activity) {
		this.activity = activity;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				MessagesActivity.longPressActive = false;
				// Down is consumed only when it stopped playback; returning false lets the view's
				// own onTouchEvent run as usual.
				return MessagesActivity.cancelVoicemailPlayback();
			}
			case MotionEvent.ACTION_UP: {
				if (MessagesActivity.longPressActive) {
					if (MessagesActivity.voicemailFilePath != null && MessagesActivity.recordingGroupId != -1) {
						activity.setFloatingMenuVisible(false);
						MessagesActivity.cancelVoicemailPlayback();
						MessagesActivity.recordVoicemail(MessagesActivity.recordingGroupId);
						MessagesActivity.voicemailFilePath = null;
						// Clearing the path and setting the group to -1 keeps a later release from
						// recording again.
						MessagesActivity.recordingGroupId = -1;
					}
				}
				break;
			}
		}
		// Up and all actions other than down are consumed.
		return true;
	}
}
