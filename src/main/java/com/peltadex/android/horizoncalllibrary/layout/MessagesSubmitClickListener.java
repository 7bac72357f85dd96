package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class MessagesSubmitClickListener implements View.OnClickListener {
	final MessagesActivity activity;
	MessagesSubmitClickListener(MessagesActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// Built with the submit title and text. The menu is hidden right after start returns.
		new LabelledTask(activity, MessagesActivity.activityContext,
				MessagesActivity.submitTitle, MessagesActivity.submitText).start();
		MessagesActivity.hideOptionsMenu();
	}
}
