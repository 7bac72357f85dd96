/*
 * On click, opens the activity's delete-messages dialog.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class MessagesRetryClickListener implements View.OnClickListener{
    final MessagesActivity activity;
    MessagesRetryClickListener(MessagesActivity activity){
    	this.activity = activity;
    }
	public void onClick(View v) {
		activity.showDeleteMessagesDialog();
		
	}
}
