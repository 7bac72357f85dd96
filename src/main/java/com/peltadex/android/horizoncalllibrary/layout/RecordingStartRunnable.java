/*
 * Runnable that only asks its voicemail activity to start recording.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class RecordingStartRunnable implements Runnable
{
    RecordingStartRunnable(QuickVoicemailActivity activity) {
        this.activity = activity;
    }

    public void run()
    {
        activity.startRecording();
    }

   final QuickVoicemailActivity activity;
}
