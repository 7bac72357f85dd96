/*
 * TimerTask whose every run calls the parent's publishBilling, the same effect as PollTask.
 */
package com.peltadex.android.horizoncalllibrary.call;

import java.util.TimerTask;

class RefreshTask extends TimerTask {
	
	private final IpCallTask parent;
	
	RefreshTask(IpCallTask caller) {
		this.parent = caller;
	}

    @Override
	public void run() {
		parent.publishBilling();
	}
}
