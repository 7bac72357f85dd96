package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.call.GroupMembershipTask;

/**
 * Unless secure mode is on, spins MoreActivity's check-contacts icon and starts both a contact
 * check and a group membership check for the activity.
 */
class StartAnimationClickListener implements View.OnClickListener
{
	final MoreActivity activity;
	
	StartAnimationClickListener(final MoreActivity act)
	{
		this.activity = act;
	}
	
	public void onClick(View v)
	{
		// StartupTask turns secure mode on while it runs, so taps during a check return here
		// without starting another one.
		if(Session.isSecureMode())
		{
			return;
		}
		
		MoreActivity.checkContactsIcon.startAnimation(MoreActivity.rotateAnimation);
		
		new StartupTask(activity).executeTask(new String[0]);
		
		final GroupMembershipTask checktask = new GroupMembershipTask(activity, false);
		
		checktask.executeTask(new String[0]);		
	}
}
