/*
 * Plays the pre-ringtone once, as soon as its sample finishes loading, provided the shared sound
 * pool still exists.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.media.SoundPool;

import com.peltadex.android.horizoncalllibrary.Session;

final class PreRingtoneLoadListener implements SoundPool.OnLoadCompleteListener {

	
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

		// Load completions for any other sample are ignored, and so is the load status.
		if ((CallActivity.soundPool != null) && (sampleId == CallActivity.preRingtoneId) )
		{
		    // Plays at full volume on both channels with priority 1, no loop and normal rate; a
		    // result of 0 means the play failed.
		    int result = CallActivity.soundPool.play(CallActivity.preRingtoneId, 1.f, 1.f, 1, 0, 1.0f);
		    Session.logDebug(CallActivity.logTag, "Playing pre-ringtone with result: " + result);
		}
		
	}
}
