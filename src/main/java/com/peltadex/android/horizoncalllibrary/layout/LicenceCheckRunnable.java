package com.peltadex.android.horizoncalllibrary.layout;

/**
 * Starts the licence check; posted to the UI thread by MainActivity.checkLicence, because the
 * check shows progress and its answer opens dialogs.
 */
class LicenceCheckRunnable implements Runnable
{
	@Override
	public void run()
	{
		MainActivity.startLicenseCheck();
	}
}
