package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;

/**
 * Opens the voicemail recorder for the open conversation, which starts recording at once. Posted
 * to the message list by startVoicemailRecording once the file is known to be writable.
 */
class RecorderStarter implements Runnable
{
	final MessagesActivity activity;

	RecorderStarter(MessagesActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		// For the open conversation (ARG_USEREXT): the recording goes to it when sent.
		Intent intent = new Intent(activity, QuickVoicemailActivity.class);
		intent.putExtra(QuickVoicemailActivity.ARG_START_RECORDING, true);
		intent.putExtra("ARG_USEREXT", MessagesActivity.getUserext());
		activity.startActivity(intent);
	}
}
