/*
 * Focus listener that hides the messaging options when its view gains focus; losing focus does
 * nothing.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class FocusSearchListener implements android.view.View.OnFocusChangeListener {
	final MessagesActivity activity;
	FocusSearchListener(MessagesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			MessagesActivity.hideMessagingOptions();
		}
	}
}
