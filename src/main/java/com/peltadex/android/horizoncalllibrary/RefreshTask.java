/*
 * Callable that runs a GroupAdminRequest and stores the result as its status. An exception from
 * the request sets status Error instead of propagating, and the same request object is returned.
 */
package com.peltadex.android.horizoncalllibrary;

import com.peltadex.android.horizoncalllibrary.node.GroupAdminRequest;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;

import java.util.concurrent.Callable;

final class RefreshTask implements Callable
{
	final GroupAdminRequest target;
	RefreshTask(GroupAdminRequest target)
	{
		this.target = target;
		this.state = this.target;
	}
	
	private final GroupAdminRequest state;
	public GroupAdminRequest execute()
	{
		try
		{
			state.setStatus(state.execute());
			
		} catch (Exception e)
		{
			state.setStatus(ResponseStatus.Error);
		}
		return state;
	}
	
	@Override
	public Object call()
	{
		return execute();
	}
}
