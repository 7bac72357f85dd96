package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Message;

/**
 * Sends a message to the registration activity's handler.
 *
 */
class CountdownFinishedRunnable implements Runnable 
{
	final RegisterCodeFragment fragment;

	/**
	 * Instantiates the object with the fragment.
	 * 
	 * @param registerCodeFragment the fragment that scheduled this runnable.
	 */
	CountdownFinishedRunnable(RegisterCodeFragment registerCodeFragment)
	{
		this.fragment = registerCodeFragment;
	}

	/**
	 * Sends an empty message to the handler.
	 */
	@Override
	public void run() {
		// Runs on the scheduler thread, not the UI thread. sendMessage queues an empty message to
		// the handler's own looper.
		NewRegisterActivity.backgroundHandler.sendMessage(Message
				.obtain());
	}
}
