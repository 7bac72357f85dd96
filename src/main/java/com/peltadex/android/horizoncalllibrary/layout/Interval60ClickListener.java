package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class Interval60ClickListener implements OnClickListener {
	final MessagesActivity activity;
	Interval60ClickListener(MessagesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// The interval value and its label must stay paired: 60 with text1Minute.
		activity.applyTimedMessage(60, MessagesActivity.text1Minute);
	}
}
