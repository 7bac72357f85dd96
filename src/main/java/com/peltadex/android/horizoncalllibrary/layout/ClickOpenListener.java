/*
 * Click handler that asks the activity to drop its pending picture attachment, whatever view was
 * clicked.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class ClickOpenListener implements OnClickListener {
	final MessagesActivity activity;
	ClickOpenListener(MessagesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.clearPictureAttachment();
	}
}
