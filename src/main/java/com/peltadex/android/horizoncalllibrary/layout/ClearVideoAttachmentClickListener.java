/*
 * Click handler that asks the activity to drop its pending video attachment; the clicked view is
 * not read at all.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class ClearVideoAttachmentClickListener implements OnClickListener {
	final MessagesActivity activity;
    ClearVideoAttachmentClickListener(MessagesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.clearVideoAttachment();
	}
}
