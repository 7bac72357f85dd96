/*
 * On click, toggles the loudspeaker through the activity, then hides the messaging options menu.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class LoudspeakerToggleClickListener implements View.OnClickListener {
	final MessagesActivity activity;
	LoudspeakerToggleClickListener(MessagesActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.toggleLoudspeaker();
		MessagesActivity.hideMessagingOptions();
	}
}
