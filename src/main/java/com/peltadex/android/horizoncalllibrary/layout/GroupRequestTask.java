/*
 * A ContactChecker for the group screen. After the parent's batch handling, it posts an empty
 * Message to CreateGroupActivity.mainHandler to signal that the batch is done.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.call.ContactChecker;

class GroupRequestTask extends ContactChecker
{
	final CreateGroupActivity activity3;
	
	public GroupRequestTask(CreateGroupActivity activity, Activity a, boolean isMultiContext, boolean isGroupRequest)
	{
		super (a, isMultiContext, isGroupRequest);
		this.activity3 = activity;
	}
	
	@Override
	protected void onBatchDone()
	{
		super.onBatchDone();
		
		CreateGroupActivity.mainHandler.sendMessage(new Message());
	}
}
