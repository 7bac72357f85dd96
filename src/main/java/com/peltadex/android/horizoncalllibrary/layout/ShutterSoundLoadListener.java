/*
 * Plays the camera shutter sound once, as soon as its sample finishes loading, provided the shared
 * sound pool still exists.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.media.SoundPool;

import com.peltadex.android.horizoncalllibrary.Session;

final class ShutterSoundLoadListener   implements SoundPool.OnLoadCompleteListener {

	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

	    // Load completions for any other sample in the same pool, such as the pre-ringtone, are
	    // ignored.
	    if ( (CallActivity.soundPool != null) && (sampleId == CallActivity.cameraShutterId) )
	    {
	        int result = CallActivity.soundPool.play(CallActivity.cameraShutterId, 1.f, 1.f, 1, 0, 1.0f);
	        Session.logDebug(CallActivity.logTag, "Playing camera shutter with result: " + result);
	    }
		
	}
}
