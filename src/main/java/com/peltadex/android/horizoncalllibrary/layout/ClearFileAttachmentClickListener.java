/*
 * Click handler that asks the activity to drop its pending file attachment; the clicked view is
 * not used.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class ClearFileAttachmentClickListener implements OnClickListener {
	final MessagesActivity activity;
	ClearFileAttachmentClickListener(MessagesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.clearFileAttachment();
	}
}
