/*
 * Only names a GroupAdminTask: the request it is given decides which permission is taken, and from
 * whom.
 */
package com.peltadex.android.horizoncalllibrary.support;

import com.peltadex.android.horizoncalllibrary.node.GroupAdminRequest;

/**
 * Takes a permission from members.
 */
class RemovePermissionsTask extends GroupAdminTask
{
	RemovePermissionsTask(GroupMembersAdapter adapter, GroupAdminRequest request)
	{
		super(adapter, request);
	}
}
