/*
 * Wraps the membership-list request for GroupMembershipTask so it can be submitted to an executor;
 * call() executes it and returns the request with its status set.
 */
package com.peltadex.android.horizoncalllibrary.call;

import com.peltadex.android.horizoncalllibrary.node.GroupAdminRequest;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;

import java.util.concurrent.Callable;

class GetGroupsCallable implements Callable
{
	final GroupMembershipTask owner;
	final GroupAdminRequest request;
	private final GroupAdminRequest pendingRequest;

	public GroupAdminRequest runRequest()
	{

		try
		{
			pendingRequest.setStatus(pendingRequest.execute());
		}
		catch (Exception e)
		{
			// Failures are recorded on the request rather than thrown out of the future.
			pendingRequest.setStatus(ResponseStatus.Error);
		}
		return pendingRequest;
	}

	GetGroupsCallable(GroupMembershipTask owner, GroupAdminRequest request)
	{
		this.owner = owner;
		this.request = request;
		this.pendingRequest = request;
	}

	@Override
	public Object call()
	{
		return runRequest();
	}
}
