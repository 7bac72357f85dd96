package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.StringResources;

class MessagesSendClickListener implements View.OnClickListener{
    final MessagesActivity activity;
    MessagesSendClickListener(MessagesActivity activity){
    	this.activity = activity;
    }
	public void onClick(View v) {
		// Sending runs in a progress task with the sending text and an empty second label.
		new ProgressTask(activity, MessagesActivity.activityContext,
        		StringResources.sendingText, "").start();

		
	}
}
