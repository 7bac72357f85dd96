/*
 * Updates one row of AdvertActivity.advertList while a message plays, using VoicemailPlayer's
 * playback callbacks. The constructor records the visible row range and the row's message text.
 * Each progress callback stores the reported position and redraws the row in its playing state.
 * The completion callback first marks the message old when required, then restores the idle play
 * state. Every redraw hands a list of view profiles to ViewProfileBinder.applyProfiles for the row
 * at startIndex within the recorded range.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.binder.ViewProfileBinder;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailPlayer;
import com.peltadex.android.horizoncalllibrary.viewprofile.ButtonProfile;
import com.peltadex.android.horizoncalllibrary.viewprofile.LayoutProfile;
import com.peltadex.android.horizoncalllibrary.viewprofile.ProgressBarProfile;
import com.peltadex.android.horizoncalllibrary.viewprofile.TextViewProfile;

import java.util.ArrayList;

public class AdvertPlaybackTask extends VoicemailPlayer
{	
	//constructor
	public AdvertPlaybackTask(int message, int loop, boolean deleteMessage, int maxCodecAudioLength, String id, boolean loudspeaker)
	{
		super(message, loop, deleteMessage, maxCodecAudioLength, id);

		// Field initialisers run as soon as super(...) returns, so firstVisiblePosition and
		// lastVisiblePosition are already set here; if findView returns null, messageText stays
		// null.
		View v = ViewProfileBinder.findView(message, AdvertActivity.advertList, firstVisiblePosition, lastVisiblePosition);
		
		if (v != null)
		{
			TextView messageTextView = (TextView) v.findViewById(ViewIds.textViewMessage);
			// A row without the message TextView gives an empty string rather than null.
			messageText = messageTextView == null?"":messageTextView.getText().toString();
		}
		
		loudspeakerOn = loudspeaker;
	}

	//progress bar position
	protected int progress = 0;
	//loudspeaker pressed and on
	protected boolean loudspeakerOn = false;

	//the position of the currently visible items
	protected int firstVisiblePosition = AdvertActivity.advertList.getFirstVisiblePosition();
	/**
	 * These are read once, when the task is built, and nothing in this class refreshes them, so
	 * redraws keep targeting the range that was visible at the start even if the list scrolls.
	 */
	protected int lastVisiblePosition = AdvertActivity.advertList.getLastVisiblePosition();

	//the text of the advert or voicemail for display
	protected String messageText;	

	protected void finishPlayback(Boolean result)
	{	
		endSessionIfDone();

		showPlayControls();
	}
	
	protected void updateProgress(Integer... progressTime)
	{
		// Only the first reported value is used; a call with no values throws
		// ArrayIndexOutOfBoundsException.
		this.progress = progressTime[0];

		showPausedControls();
	}
	
	public void showPausedControls()
	{
		ArrayList profile = new ArrayList();
		
		TextViewProfile time = new TextViewProfile(ViewIds.textViewPlayTime, View.VISIBLE, formatElapsedTime());
		profile.add(time);
		
		LayoutProfile imageView = new LayoutProfile(ViewIds.linearLayoutPlayMessage, View.VISIBLE, DrawableIds.pause);
		profile.add(imageView);
		
		LayoutProfile sendImageView = new LayoutProfile(ViewIds.linearLayoutSendMessage, View.GONE);
		profile.add(sendImageView);
				
		ProgressBarProfile progress = new ProgressBarProfile(ViewIds.progressBarPlayback, View.VISIBLE, this.progress);
		profile.add(progress);
		
		ButtonProfile button = new ButtonProfile(ViewIds.buttonStop, View.VISIBLE, DrawableIds.cancel);
		profile.add(button);
		
		if (loudspeakerOn)
			button = new ButtonProfile(ViewIds.buttonLoudspeaker, View.VISIBLE, DrawableIds.message_loudspeaker_on);
		else
			button = new ButtonProfile(ViewIds.buttonLoudspeaker, View.VISIBLE, DrawableIds.message_loudspeaker_off);
			
		profile.add(button);
		
		ViewProfileBinder.applyProfiles(startIndex, AdvertActivity.advertList, firstVisiblePosition, lastVisiblePosition, profile);
	}
	
	public void showPlayControls()
	{
		ArrayList profile = new ArrayList();
		
		// In the idle state the label shows the total length instead of the elapsed time, and the
		// progress bar gets no position.
		TextViewProfile time = new TextViewProfile(ViewIds.textViewPlayTime, View.VISIBLE, AdvertActivity.formatDuration(durationSeconds));
		profile.add(time);
		
		LayoutProfile imageView = new LayoutProfile(ViewIds.linearLayoutPlayMessage, View.VISIBLE, DrawableIds.play);
		profile.add(imageView);

		ProgressBarProfile progress = new ProgressBarProfile(ViewIds.progressBarPlayback, View.VISIBLE);
		profile.add(progress);
				
		ButtonProfile button = new ButtonProfile(ViewIds.buttonLoudspeaker, View.GONE);
		profile.add(button);
		
		// INVISIBLE keeps the stop button's space in the layout, unlike the GONE loudspeaker
		// button above.
		button = new ButtonProfile(ViewIds.buttonStop, View.INVISIBLE);
		profile.add(button);

		// maxDuration 0 hides the send option, and 3 or 4 shows it with the send icon; any other
		// value adds no send profile, so that layout keeps its current state, such as GONE from
		// showPausedControls.
		if (maxDuration == 0)
		{
			LayoutProfile sendImageView = new LayoutProfile(ViewIds.linearLayoutSendMessage, View.GONE);
			profile.add(sendImageView);
		}
		else if (maxDuration == 4 || maxDuration == 3)
		{
			LayoutProfile sendImageView = new LayoutProfile(ViewIds.linearLayoutSendMessage, View.VISIBLE, DrawableIds.send);
			profile.add(sendImageView);
		}
		
		ViewProfileBinder.applyProfiles(startIndex, AdvertActivity.advertList, firstVisiblePosition, lastVisiblePosition, profile);
	}

	//update the db status once playback is finished
	public void endSessionIfDone()
	{
		// The message is flagged as not new only when endIndex is 0 and deleteOnFinish is set;
		// otherwise nothing is written.
		if (endIndex == 0)
		{
			if (deleteOnFinish)
			{
				//after the message has finished playback we want to mark it as old
				Session.updateMessageIsNew(startIndex, false);
			}
		}
	}	
	
	//elapsed playback time formatted as mm:ss
	protected String formatElapsedTime()
	{
		long time = System.currentTimeMillis() - lastProgressTime;

		// For example, 125000 ms gives 125 % 60 = 5 seconds and 2 minutes, so "02:05"; minutes
		// also wrap at 60, so a full hour shows "00:00".
		int seconds = (int)(time / 1000) % 60;
		int minutes = (int)((time / (1000 * 60)) % 60);
		
		return String.format("%02d",minutes) + ":" + String.format("%02d",seconds);
	}	
	
	@Override
	protected void onPostExecute(Object result)
	{
		finishPlayback((Boolean)result);
	}
	
	@Override
	protected void onProgressUpdate(Object[] progressTime)
	{
		// The cast succeeds only when the array's runtime type is Integer[], as when progress was
		// published with Integer arguments.
		updateProgress((Integer[])progressTime);
	}	
}
