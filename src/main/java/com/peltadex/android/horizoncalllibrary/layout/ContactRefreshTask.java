/*
 * Rebuilds the contact table through ContactTableBuilder, constructed with true. When the rebuild
 * finishes, it stops the pull-to-refresh spinner in ContactsFragment.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.call.ContactTableBuilder;

public class ContactRefreshTask extends ContactTableBuilder
{
	public ContactRefreshTask()
	{
		super(true);
	}
	
	@Override
	protected void onRebuildFinished(Boolean success)
	{
		super.onRebuildFinished(success);
		
		ContactsFragment.refreshLayout.setRefreshing(false);
	}
	
	@Override
	protected void onPostExecute(Object result)
	{
		// The background result is cast to Boolean and routed to onRebuildFinished, which runs the
		// parent handling before the spinner stops.
		onRebuildFinished((Boolean) result);
	}
}
