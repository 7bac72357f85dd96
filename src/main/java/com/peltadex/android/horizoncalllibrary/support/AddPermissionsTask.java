package com.peltadex.android.horizoncalllibrary.support;

import com.peltadex.android.horizoncalllibrary.node.GroupAdminRequest;

/**
 * Grants a permission (admin or owner) to members.
 */
class AddPermissionsTask extends GroupAdminTask
{
	AddPermissionsTask(GroupMembersAdapter adapter, GroupAdminRequest request)
	{
		super(adapter, request);
	}
}
