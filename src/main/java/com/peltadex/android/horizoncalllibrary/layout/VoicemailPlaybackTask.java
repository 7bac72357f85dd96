package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailPlayer;

/**
 * Plays a voice note of the open conversation. When it ends, an unread received note is marked
 * read, the loudspeaker is put back as it was when playback started and the conversation is
 * refreshed.
 */
public class VoicemailPlaybackTask extends VoicemailPlayer
{
	final MessagesActivity activity;
	final int messageId;
	final boolean unread;
	final boolean loudspeakerOn;

	public VoicemailPlaybackTask(MessagesActivity activity, int messageId, int direction, boolean unread, int status, String filePath,
			boolean loudspeakerOn)
	{
		super(messageId, direction, unread, status, filePath);
		this.activity = activity;
		this.messageId = messageId;
		this.unread = unread;
		this.loudspeakerOn = loudspeakerOn;
	}

	/** True from start until playback has ended or been cancelled. */
	public boolean isActive()
	{
		return getStatus() != Status.FINISHED && !isCancelled();
	}

	/** Stops the sound at once; the task then ends as cancelled. */
	public void cancel()
	{
		stop();
		cancel(true);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		if (unread && endIndex == 0)
		{
			Session.setMessageNew(messageId, false);
		}
		finishPlayback();
	}

	@Override
	protected void onCancelled()
	{
		finishPlayback();
	}

	protected void finishPlayback()
	{
		if (MessagesActivity.audioManager != null)
		{
			MessagesActivity.audioManager.setSpeakerphoneOn(loudspeakerOn);
		}
		MessagesActivity.refreshConversation();
	}
}
