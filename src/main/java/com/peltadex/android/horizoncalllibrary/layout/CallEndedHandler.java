package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Message;

/**
 * Closes the call screen once its call has ended; the message content is ignored.
 */
final class CallEndedHandler extends Handler
{
	@Override
	public void handleMessage(Message msg)
	{
		CallActivity activity = CallActivity.activityRef == null ? null : CallActivity.activityRef.get();
		if (activity != null)
		{
			activity.closeActivity();
		}
	}
}
