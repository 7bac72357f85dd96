/*
 * When a recording is picked from the list, turns the speakerphone on and plays that recording's
 * mixed tracks on a new background thread.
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

class SpeakerPlaybackItemClickListener implements AdapterView.OnItemClickListener
{
	final MoreActivity activity;
	
	SpeakerPlaybackItemClickListener(final MoreActivity act)
	{
		this.activity = act;
	}
	
    public void onItemClick(AdapterView spinner, View v, int pos, long row_id) 
    {
        // pos indexes the activity's recordings array directly, so the list must show recordings
        // in that array's order.
        final File f = activity.recordings[pos];
        
        AudioManager audioManager = ( AudioManager ) Session.getContext().getSystemService( Context.AUDIO_SERVICE );
        
        audioManager.setSpeakerphoneOn(true);
        
        // Each click creates its own single-thread executor. shutdown only refuses new tasks, so
        // the queued playback still runs to its end.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new PlaybackRunnable(this, f));
        executor.shutdown();
    }
}
