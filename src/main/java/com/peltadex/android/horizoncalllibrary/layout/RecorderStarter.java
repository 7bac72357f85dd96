package com.peltadex.android.horizoncalllibrary.layout;

/**
 * Opens the voicemail recorder, which starts recording at once. Posted to the message list by
 * startVoicemailRecording once the file is known to be writable.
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
		MainActivity.openQuickVoicemail(activity, true);
	}
}
