/*
 * Ends a quick voicemail recording on click. It stops the recorder, waits a second, logs the
 * recorded file, then either hands the file on or clears the pending file, and in both cases it
 * finishes the activity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailRecorder;
import com.peltadex.android.horizoncalllibrary.support.Constants;

import java.io.File;

class StopRecordingClickListener implements View.OnClickListener
{
	StopRecordingClickListener(QuickVoicemailActivity activity, VoicemailRecorder recorder, String voicemailFile)
	{
		this.activity = activity;
		this.recorder = recorder;
		this.voicemailFile = voicemailFile;
	}
	
	public void onClick(View v)
	{
		// The timer handler's next increment brings the counter to 0.
		QuickVoicemailActivity.elapsedSeconds = -1;
		recorder.stopRecording();
		// The wait runs on the clicking thread; an interrupt ends it early and sets the interrupt
		// flag again.
		try	{
			Thread.sleep(1000);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
		File fileHolder = new File(Constants.getMediaDirectory(true) + activity.recorder.getFileName());

		Session.logDebug(QuickVoicemailActivity.TAG,
				"Voicemailfile: " + voicemailFile +
				", recordedFile: " + fileHolder.getName() +
				", recordedFile Size:" + fileHolder.length() +
				", Duration: " + recorder.getDurationSeconds());
		
		// A recording counts only with a non-blank expected file and a positive duration. A
		// standalone activity sends it directly; otherwise it is attached for MessagesActivity's
		// user extension.
		if (StringUtils.isNotBlank(voicemailFile) && recorder.getDurationSeconds() > 0) {
			if(activity.standalone) {
                QuickVoicemailActivity.sendRecordedFile(Constants.getMediaDirectory(true) + activity.recorder.getFileName());
            } else {
                activity.attachVoicemail(MessagesActivity.getUserext(), Constants.getMediaDirectory(true) + activity.recorder.getFileName());
            }
			activity.finish();
		} else {
			activity.pendingFile = "";
			activity.finish();
		}
	}

	final QuickVoicemailActivity activity;
    final VoicemailRecorder recorder;
    final String voicemailFile;
}
