/*
 * On click, hands control to the activity's handleBack and does no other work.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class MessagesReloadClickListener implements View.OnClickListener{
    final MessagesActivity activity;
    MessagesReloadClickListener(MessagesActivity activity){
    	this.activity = activity;
    }
	public void onClick(View v) {
		activity.handleBack();
		
	}
}
