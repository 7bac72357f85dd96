/*
 * Handler that restores the default avatar in the shared preview image on any message.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.DrawableIds;

class ResetAvatarHandler extends Handler {
	final CallActivity activity;
	
	ResetAvatarHandler(CallActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Setting resource 0 clears the current drawable before the avatar is applied.
		CallActivity.previewImage.setImageResource(0);
		CallActivity.previewImage.setImageResource(DrawableIds.default_avatar);
	}


}
