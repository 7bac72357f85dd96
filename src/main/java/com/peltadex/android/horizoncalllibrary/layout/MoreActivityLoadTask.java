/*
 * Runs a contact-table rebuild from MoreActivity, spinning the shared rebuild-contacts icon while
 * it runs and notifying MoreActivity when it finishes.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.call.ContactTableBuilder;

public class MoreActivityLoadTask extends ContactTableBuilder
{
	final MoreActivity activity;
	
	public MoreActivityLoadTask(final MoreActivity act) 
	{
		super(true);
		this.activity = act;
	}
	
	@Override
	protected void onRebuildFinished(Boolean result)
	{			
		// The null check skips the MoreActivity notice when the icon is gone. The base handler
		// still runs in both cases.
		if(MoreActivity.rebuildContactsIcon != null)
		{
			MoreActivity.onContactsRebuilt();
		}
		super.onRebuildFinished(result);	
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		
		if(MoreActivity.rebuildContactsIcon != null)
		{
			MoreActivity.rebuildContactsIcon.startAnimation(MoreActivity.rotateAnimation);
		}
	}
}
