package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.os.CountDownTimer;

import com.peltadex.android.horizoncalllibrary.Session;

/**
 * Runs down the time a self-destructing message has left and then deletes it from the open
 * conversation. Must be made on a thread with a looper (the list binds on the UI thread).
 */
class TTLMessageTimer extends CountDownTimer
{
	private static final String TAG = TTLMessageTimer.class.getName();

	final Activity activity;
	final long messageId;
	final String body;
	final int ttl;

	/**
	 * @param messageId the stored message (Messages._id)
	 * @param ttl       its self-destruct seconds
	 * @param remaining the seconds it has left
	 */
	TTLMessageTimer(Activity activity, long messageId, String body, int ttl, int remaining)
	{
		super(remaining * 1000L, 1000L);
		this.activity = activity;
		this.messageId = messageId;
		this.body = body;
		this.ttl = ttl;
	}

	@Override
	public void onTick(long millisUntilFinished)
	{
	}

	@Override
	public void onFinish()
	{
		if (Session.deleteMessage(messageId))
		{
			Session.logDebug(TAG, "Message " + messageId + " destroyed after " + ttl + " s");
			MessagesActivity.refreshMessages();
		}
	}
}
