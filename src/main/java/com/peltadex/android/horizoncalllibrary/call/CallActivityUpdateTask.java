/*
 * Runnable that passes the parent's secureCall flag to CallActivity.setSecureCallVisible, reading
 * the flag when it runs rather than when it is built.
 */
package com.peltadex.android.horizoncalllibrary.call;

import com.peltadex.android.horizoncalllibrary.layout.CallActivity;

class CallActivityUpdateTask implements Runnable {
	private final IpCallTask parent;
	
	CallActivityUpdateTask(IpCallTask caller) {
		this.parent = caller;
	}

	@Override
	public void run() {
		CallActivity.setSecureCallVisible(parent.secureCall);
	}
}
