/*
 * Runs a group-details request on an executor thread for GroupMembershipTask, stores its status on
 * the request and returns that same request object.
 */
package com.peltadex.android.horizoncalllibrary.call;

import com.peltadex.android.horizoncalllibrary.node.GroupAdminRequest;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;

import java.util.concurrent.Callable;

class GetGroupDetailsCallable implements Callable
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
			// Any exception from execute becomes ResponseStatus.Error, so the caller's
			// future.get() returns the request instead of throwing.
			pendingRequest.setStatus(ResponseStatus.Error);
		}
		return pendingRequest;
	}

	GetGroupDetailsCallable(GroupMembershipTask owner, GroupAdminRequest request)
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
