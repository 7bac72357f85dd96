package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class Interval30ClickListener implements OnClickListener {
	final MessagesActivity activity;
	Interval30ClickListener(MessagesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// The interval value and its label must stay paired: 30 with text30Seconds.
		activity.applyTimedMessage(30, MessagesActivity.text30Seconds);
	}
}
