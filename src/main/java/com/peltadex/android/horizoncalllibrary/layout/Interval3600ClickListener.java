package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class Interval3600ClickListener implements OnClickListener {
	final MessagesActivity activity;
	Interval3600ClickListener(MessagesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// The interval value and its label must stay paired: 3600 with text1Hour.
		activity.applyTimedMessage(3600, MessagesActivity.text1Hour);
	}
}
