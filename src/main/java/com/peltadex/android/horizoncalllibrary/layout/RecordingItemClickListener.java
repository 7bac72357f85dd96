/*
 * Plays the tapped recording: picks the file at the clicked position from the activity's
 * recordingFiles array, switches audio to the speakerphone, and runs playback on a new background
 * thread.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.AdapterView;

import com.peltadex.android.horizoncalllibrary.Session;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class RecordingItemClickListener implements AdapterView.OnItemClickListener {
    final SettingsMainActivity activity;

    RecordingItemClickListener(SettingsMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        File record = activity.recordingFiles[i];
        AudioManager audioManager = (AudioManager) Session.getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(true);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new RecordingPlaybackTask(this, record));
        // shutdown lets the one queued task finish and then lets the thread end, so a click leaves
        // no idle thread behind.
        executor.shutdown();
    }
}
