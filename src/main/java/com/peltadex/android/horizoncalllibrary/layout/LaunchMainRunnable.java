/*
 * Runnable posted to the UI thread after a successful provisioning; it starts a ContactChecker for
 * the main activity with both flags false and no arguments.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.call.ContactChecker;

class LaunchMainRunnable implements Runnable
{
	final ProvisioningTask task;

	LaunchMainRunnable(ProvisioningTask task)
	{
		this.task = task;
	}

	@Override
	public void run()
	{
		new ContactChecker(MainActivity.instance, false, false).executeTask((Object[]) new String[0]);

	}

}
