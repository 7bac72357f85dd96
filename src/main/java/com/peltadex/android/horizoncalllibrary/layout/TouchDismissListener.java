package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

class TouchDismissListener implements OnTouchListener {
	final MessagesActivity activity;
	TouchDismissListener(MessagesActivity activity) {
		this.activity = activity;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
			// Every touch event is consumed. sendMessage is skipped only when the contact is
			// exactly "00".
			if (!MessagesActivity.getUserext().equals("00")) {
				activity.sendMessage();
			}
		return true;
	}
}
