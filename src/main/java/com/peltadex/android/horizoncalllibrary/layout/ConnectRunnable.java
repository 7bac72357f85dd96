/*
 * Runnable that starts a call session through CallActivity, passing false for both flags.
 */
package com.peltadex.android.horizoncalllibrary.layout;

final class ConnectRunnable implements Runnable {

	public void run() {
		
		CallActivity.startCallSession(false, false);
	}

}
