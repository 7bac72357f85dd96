/*
 * Runnable that only calls the activity's static populateGroupMembers and keeps no state.
 */
package com.peltadex.android.horizoncalllibrary.layout;

final class RefreshMessagesRunnable implements Runnable {
	@Override
	public void run() {
		
		MessagesActivity.populateGroupMembers();
		
	}
}
