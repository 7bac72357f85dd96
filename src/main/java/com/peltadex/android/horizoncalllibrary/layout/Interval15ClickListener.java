package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class Interval15ClickListener implements OnClickListener {
	final MessagesActivity activity;
	Interval15ClickListener(MessagesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// The interval value and its label must stay paired: 15 with text15Seconds.
		activity.applyTimedMessage(15, MessagesActivity.text15Seconds);
	}
}
