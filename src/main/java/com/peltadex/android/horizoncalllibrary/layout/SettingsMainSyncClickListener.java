/*
 * Click handler that starts a contact sync and a group membership refresh from the main settings
 * screen, unless secure mode is already on.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.call.GroupMembershipTask;

class SettingsMainSyncClickListener implements OnClickListener
{
	final SettingsMainActivity activity;
	
	SettingsMainSyncClickListener(SettingsMainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view)
	{
		// The sync task switches secure mode on while it runs, so a second tap during a sync does
		// nothing.
		if (!Session.isSecureMode())
		{
			// The rotating button and its animation are static state shared through the activity
			// class.
			SettingsMainActivity.synchronizeButton.startAnimation(SettingsMainActivity.rotateAnimation);
			new SettingsMainSyncTask(activity).executeTask((Object[]) new String[0]);
			new GroupMembershipTask(activity, false).executeTask((Object[]) new String[0]);
		}
	}
}
