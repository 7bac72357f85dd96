package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.CallManager;

/**
 * Scheduled by MainActivity.restartRegistration two seconds after it paused the node
 * registration: turns it back on, so the registration loop logs on afresh.
 */
class RegistrationRestartTask implements Runnable
{
	@Override
	public void run()
	{
		CallManager.setRegistrationActive(true);
	}
}
