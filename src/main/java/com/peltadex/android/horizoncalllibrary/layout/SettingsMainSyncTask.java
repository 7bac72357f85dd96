/*
 * Contact check run from the settings screen that turns on the session's secure mode while it
 * runs, which blocks repeat sync taps, then turns it off and asks the settings screen to refresh
 * once the batch finishes.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.call.ContactChecker;

public class SettingsMainSyncTask extends ContactChecker
{
	public SettingsMainSyncTask(Activity activity)
	{
		super(activity, false, false);
	}
	
	@Override
	protected Integer checkContacts(String... params)
	{
		return super.checkContacts(params);
	}
	
	@Override
	protected void onBatchDone()
	{
		Session.setSecureMode(false);

		SettingsMainActivity.requestRefresh();
		
		super.onBatchDone();
		
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	
		Session.setSecureMode(true);
	}
}
