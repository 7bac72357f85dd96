package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class Interval600ClickListener implements OnClickListener {
	final MessagesActivity activity;
	Interval600ClickListener(MessagesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// The interval value and its label must stay paired: 600 with text10Minutes.
		activity.applyTimedMessage(600, MessagesActivity.text10Minutes);
	}
}
