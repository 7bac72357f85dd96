/*
 * Runs voicemail playback as a task that turns the speakerphone on before starting and off when
 * finished, mirroring progress in the conversation list. Each progress update stores the first
 * value and rebinds the play-time text and progress bar for the row matched by callId and
 * duration. On finish, the playback state is cleared, the row is reset to show the full duration
 * with a hidden bar, and the list is refreshed.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.binder.ViewProfileBinder;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailPlayer;
import com.peltadex.android.horizoncalllibrary.viewprofile.ProgressBarViewProfile;
import com.peltadex.android.horizoncalllibrary.viewprofile.TextViewProfile;

import java.util.ArrayList;

public class PlaybackProgressTask extends VoicemailPlayer {

	MessageConversationsFragment controller;
	protected int playbackView;
	protected int viewId;
	protected int callId;
	protected int duration;
	protected int progress;

	/**
	 * Passes zeros, false and null to the player; the fields here start at their default values.
	 */
	protected PlaybackProgressTask() {
		super(0, 0, false, 0, null);
	}

	protected void finishPlayback(Boolean success) {
		clearPlaybackState();
		resetPlaybackViews();
		MessageConversationsFragment.refreshConversations();
		// When audioManager is null, the speakerphone is left untouched.
		if (MessageConversationsFragment.audioManager != null) {
			MessageConversationsFragment.audioManager.setSpeakerphoneOn(false);
		}
	}

	protected void updateProgress(Integer... p) {
		// Only the first value is kept; any further values in the same update are dropped.
		progress = p[0];
		refreshPlaybackViews();
	}

	public void refreshPlaybackViews() {
		ArrayList profiles = new ArrayList<>();
		profiles.add(new TextViewProfile(ViewIds.textViewPlayTime,
				View.VISIBLE, getElapsedTime()));
		profiles.add(new ProgressBarViewProfile(
				ViewIds.progressBarPlayback, View.VISIBLE, progress));
		ViewProfileBinder.bindProfiles(startIndex,
				MessageConversationsFragment.conversationList, callId,
				duration, profiles);
	}

	public void resetPlaybackViews() {
		ArrayList profiles = new ArrayList<>();
		profiles.add(new TextViewProfile(ViewIds.textViewPlayTime,
				View.VISIBLE, controller.formatSeconds(durationSeconds)));
		profiles.add(new ProgressBarViewProfile(
				ViewIds.progressBarPlayback, View.INVISIBLE));
		ViewProfileBinder.bindProfiles(startIndex,
				MessageConversationsFragment.conversationList, callId,
				duration, profiles);
	}

	public void clearPlaybackState() {
		// The message is marked not new only when endIndex is 0 and deleteOnFinish is set; both
		// counter updates run regardless.
		if (endIndex == 0 && deleteOnFinish) {
			Session.setMessageNew(playbackView, false);
		}
		Session.updateNewVoicemails(viewId, -1);
		Session.updateNewTextMessages(viewId, -1);
	}

	protected String getElapsedTime() {
		// Gives the time since lastProgressTime as mm:ss, so 125000 ms gives "02:05". Minutes wrap
		// at 60, so 3660000 ms shows "01:00".
		long elapsedTime = System.currentTimeMillis() - lastProgressTime;

		int sec = (int) (elapsedTime / 1000) % 60;
		int min = (int) ((elapsedTime / (1000 * 60)) % 60);
		return String.format("%02d", min) + ":" + String.format("%02d", sec);
	}

	@Override
	protected void onPostExecute(Object result) {
		finishPlayback((Boolean) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (MessageConversationsFragment.audioManager != null) {
			MessageConversationsFragment.audioManager.setSpeakerphoneOn(true);
		}
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		// values must be an Integer array, or the cast throws.
		updateProgress((Integer[]) values);
	}

}
