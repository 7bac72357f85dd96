/*
 * Starts a GroupRequestTask in multi-context, group-request mode with an empty list of numbers;
 * when its batch ends, CreateGroupActivity reloads app users.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class FindUsersClickListener implements View.OnClickListener
{
	final CreateGroupActivity activity;
	
	FindUsersClickListener(CreateGroupActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		String[] numbers = {};
		new GroupRequestTask(activity,
	     	              CreateGroupActivity.instance,
	     	              true, true).executeTask((Object[]) numbers);
	}
}
