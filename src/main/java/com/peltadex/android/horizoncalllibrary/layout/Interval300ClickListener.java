package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class Interval300ClickListener implements OnClickListener {
	final MessagesActivity activity;
	Interval300ClickListener(MessagesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// The interval value and its label must stay paired: 300 with text5Minutes.
		activity.applyTimedMessage(300, MessagesActivity.text5Minutes);
	}
}
