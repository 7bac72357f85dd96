package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.StringResourceIds;

class MessagesSendClickListener implements View.OnClickListener{
    final MessagesActivity activity;
    MessagesSendClickListener(MessagesActivity activity){
    	this.activity = activity;
    }
	public void onClick(View v) {
		// Asks to confirm leaving the group; ProgressTask leaves it on OK.
		new ProgressTask(activity, activity,
        		activity.getString(StringResourceIds.Text_Leave_Group), "").show();

		
	}
}
