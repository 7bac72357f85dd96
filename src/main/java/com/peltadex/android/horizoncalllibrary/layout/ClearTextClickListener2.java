package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class ClearTextClickListener2 implements OnClickListener {
	final MessagesActivity activity;
	ClearTextClickListener2(MessagesActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		MessagesActivity.filterEdit.setText("");
	}
}
