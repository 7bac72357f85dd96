/*
 * Toggles the options menu and, if the group menu is showing, clicks the group options button so
 * that menu closes too.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class MessagesCloseClickListener implements View.OnClickListener {
	final MessagesActivity activity;
	MessagesCloseClickListener(MessagesActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.toggleOptionsMenu();
		//do close the group layout as well
		if(MessagesActivity.groupMenuLayout.getVisibility() == View.VISIBLE) {
			// Hiding is left to that button's own click handler.
			MessagesActivity.groupOptionsButton.performClick();
		}
		
	}
}
