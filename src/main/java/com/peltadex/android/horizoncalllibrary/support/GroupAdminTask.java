package com.peltadex.android.horizoncalllibrary.support;

import com.peltadex.android.horizoncalllibrary.node.GroupAdminRequest;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;

import java.util.concurrent.Callable;

/**
 * Runs a group administration request for the group members screen on an executor thread. An
 * exception becomes an Error status, so get() always returns the request.
 */
class GroupAdminTask implements Callable
{
	final GroupMembersAdapter adapter;
	final GroupAdminRequest request;

	GroupAdminTask(GroupMembersAdapter adapter, GroupAdminRequest request)
	{
		this.adapter = adapter;
		this.request = request;
	}

	@Override
	public Object call()
	{
		try
		{
			request.setStatus(request.execute2());
		}
		catch (Exception e)
		{
			request.setStatus(ResponseStatus.Error);
		}
		return request;
	}
}
