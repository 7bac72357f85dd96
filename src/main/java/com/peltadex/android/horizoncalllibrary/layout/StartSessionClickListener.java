/*
 * Unless secure mode is on, starts a contact-table rebuild through MoreActivityLoadTask, which
 * animates the rebuild icon and reports back to MoreActivity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;

class StartSessionClickListener implements View.OnClickListener
{
	final MoreActivity activity;
	
	StartSessionClickListener(final MoreActivity act)
	{
		this.activity = act;
	}
	
	public void onClick(View v)
	{
		// Secure mode is on for as long as a StartupTask check is running.
		if(Session.isSecureMode())
		{
			return;
		}
		
		final MoreActivityLoadTask loadTask = new MoreActivityLoadTask(this.activity);

		loadTask.executeTask(new Void[0]);		
	}
}
