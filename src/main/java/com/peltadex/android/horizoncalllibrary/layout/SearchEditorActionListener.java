/*
 * Editor action handler that toggles the search bar when the keyboard's Done action fires; other
 * actions are ignored.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

class SearchEditorActionListener implements OnEditorActionListener {
	final MessagesActivity activity;
	SearchEditorActionListener(MessagesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			activity.toggleSearchBar();
		}
		// Returning false for every action leaves it unconsumed, so the editor's default handling
		// still applies.
		return false;
	}
}
