package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class Interval1800ClickListener implements OnClickListener {
	final MessagesActivity activity;
	Interval1800ClickListener(MessagesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// The interval value and its label must stay paired: 1800 with text30Minutes.
		activity.applyTimedMessage(1800, MessagesActivity.text30Minutes);
	}
}
