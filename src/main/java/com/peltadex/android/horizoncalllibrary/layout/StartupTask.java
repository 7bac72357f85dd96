/*
 * Checks contacts with secure mode switched on before the task runs and off when its batch is
 * done, then notifies MoreActivity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.call.ContactChecker;

public class StartupTask extends ContactChecker
{
	public StartupTask(final Activity act) 
	{
		super(act,false,false);
	}
	
	@Override
	protected Integer checkContacts(final String... contacts) 
	{			
		return super.checkContacts(contacts);
	} 
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		
		Session.setSecureMode(true);
	}
	
	@Override
	protected void onBatchDone()
	{
		// Secure mode is cleared before MoreActivity.onContactsChecked and the base handler run.
		Session.setSecureMode(false);
		
		MoreActivity.onContactsChecked();
		
		super.onBatchDone();
	}	
}
