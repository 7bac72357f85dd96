/*
 * On each content change, syncs dirty contacts through the CallManager and, outside secure mode,
 * refreshes the shared phone contact count.
 */
package com.peltadex.android.horizoncalllibrary;

import android.database.ContentObserver;

class NetworkTypeObserver extends ContentObserver
{
	final CallManager manager;

	public NetworkTypeObserver(CallManager mgr)
	{
		super(null);
		manager = mgr;
	}
	
	@Override
	public void onChange(boolean selfChange)
	{
		super.onChange(selfChange);
		manager.syncDirtyContacts();
		if (!Session.isSecureMode())
		{
			int newContactCount = manager.countPhoneContacts();
			// -1 means no count was obtained, so the stored count stays. A rise, e.g. 50 to 52,
			// sets contactsSynced; an equal or lower count is just stored.
			if (newContactCount != -1)
			{
				if (newContactCount >= CallManager.phoneContactCount)
				{
					if (newContactCount != CallManager.phoneContactCount)
					{
						CallManager.contactsSynced = true;
					}
				}
				CallManager.phoneContactCount = newContactCount;
			}
		}
	}
}
