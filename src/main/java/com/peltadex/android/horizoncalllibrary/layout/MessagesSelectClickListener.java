/*
 * Opens the conversation for the current user extension through the activity, leaving the options
 * menu as it is.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class MessagesSelectClickListener implements View.OnClickListener{
    final MessagesActivity activity;
    MessagesSelectClickListener(MessagesActivity activity){
    	this.activity = activity;
    }
	public void onClick(View v) {
		activity.openConversation(MessagesActivity.getUserext());
		
	}
}
