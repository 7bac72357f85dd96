/*
 * Starts a ContactChecker on MainActivity.instance with both flags false and no arguments;
 * ProvisionTask posts it to the UI thread after provisioning succeeds.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.call.ContactChecker;

class ContactCheckRunnable implements Runnable {
	final ProvisionTask owner; 

	ContactCheckRunnable(ProvisionTask provisionTask) {
		this.owner = provisionTask;
	}
	
	@Override
	public void run() {
		new ContactChecker(MainActivity.instance, false, false).executeTask((Object[]) new String[0]);
	}
}
