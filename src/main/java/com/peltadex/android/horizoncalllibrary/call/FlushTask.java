/*
 * Runnable whose run only calls the static IpCallTask.stopTones.
 */
package com.peltadex.android.horizoncalllibrary.call;

class FlushTask implements Runnable {
	private final IpCallTask parent;
	
	FlushTask(IpCallTask caller) {
		this.parent = caller;
	}

	@Override
	public void run() {
		IpCallTask.stopTones();
	}
}
