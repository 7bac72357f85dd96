/*
 * Background task, queued by the send button listener, that runs the quick message activity's
 * static send.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class SendMessageRunnable implements Runnable
{
	final SendMessageClickListener listener;

	SendMessageRunnable(SendMessageClickListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void run()
	{
		QuickMessageActivity.sendInBackground();
	}
}
