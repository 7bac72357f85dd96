/*
 * Shows the activity's delete-messages dialog when clicked.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class MessagesUpdateClickListener implements View.OnClickListener{
    final MessagesActivity activity;
    MessagesUpdateClickListener(MessagesActivity activity){
    	this.activity = activity;
    }
	public void onClick(View v) {
		activity.showDeleteMessagesDialog();
		
	}
}
