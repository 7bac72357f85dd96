/*
 * Adds nothing to GroupAdminTask: it passes the members adapter and the admin request straight to
 * the superclass constructor.
 */
package com.peltadex.android.horizoncalllibrary.support;

import com.peltadex.android.horizoncalllibrary.node.GroupAdminRequest;

/**
 * Makes a member the group's owner.
 */
class TransferOwnershipTask extends GroupAdminTask
{
	TransferOwnershipTask(GroupMembersAdapter adapter, GroupAdminRequest request)
	{
		super(adapter, request);
	}
}
