package com.peltadex.android.horizoncalllibrary.support;

import com.peltadex.android.horizoncalllibrary.node.GroupAdminRequest;

/**
 * Takes the user out of the group.
 */
class LeaveGroupTask extends GroupAdminTask
{
	LeaveGroupTask(GroupMembersAdapter adapter, GroupAdminRequest request)
	{
		super(adapter, request);
	}
}
