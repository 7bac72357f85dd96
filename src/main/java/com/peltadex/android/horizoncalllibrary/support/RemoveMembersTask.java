/*
 * Only names a GroupAdminTask: the request it is given decides which members are removed.
 */
package com.peltadex.android.horizoncalllibrary.support;

import com.peltadex.android.horizoncalllibrary.node.GroupAdminRequest;

/**
 * Removes members from the group.
 */
class RemoveMembersTask extends GroupAdminTask
{
	RemoveMembersTask(GroupMembersAdapter adapter, GroupAdminRequest request)
	{
		super(adapter, request);
	}
}
