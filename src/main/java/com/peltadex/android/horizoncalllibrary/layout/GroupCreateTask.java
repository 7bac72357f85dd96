/*
 * Runs a GroupAdminRequest and records its outcome on the request itself: the status returned by
 * execute2, or Error if execution throws. It returns the same request object so the caller can
 * read that status.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.node.GroupAdminRequest;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;

import java.util.concurrent.Callable;

class GroupCreateTask implements Callable
{
	final CreateGroupActivity activity;
	final GroupAdminRequest request;
	
	private final GroupAdminRequest cachedRequest;
	
	GroupCreateTask(CreateGroupActivity activity, GroupAdminRequest request)
	{
		this.activity = activity;
		this.request = request;
		cachedRequest = request;
	}
	
	public GroupAdminRequest runRequest()
	{	
		try
		{
			ResponseStatus tmp = request.execute2();
			request.setStatus(tmp);
		}
		catch (Exception e)
		{
			request.setStatus(ResponseStatus.Error);
		}
		
		return cachedRequest;
	} 
	
	@Override
	public Object call()
	{
		return runRequest();
	}
}
