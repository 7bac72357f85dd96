/*
 * Click handler that empties the search filter text field; the clicked view is not used.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class MessagesClearSearchClickListener implements OnClickListener {
	final MessagesActivity activity;
	MessagesClearSearchClickListener(MessagesActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		MessagesActivity.filterEdit.setText("");
	}
}
