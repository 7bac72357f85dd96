/*
 * Prepares the shared AudioManager for a call, but only when ApiSupport reports support: it
 * unmutes the microphone, switches to communication mode, unmutes again, then raises the suggested
 * stream volume.
 */
package com.peltadex.android.horizoncalllibrary.call;

import android.annotation.SuppressLint;
import android.media.AudioManager;

import com.peltadex.android.horizoncalllibrary.support.ApiSupport;

@SuppressLint("InlinedApi")
class AudioSetupTask implements Runnable {
	private final IpCallTask parent;
	private final AudioManager audioManager;

	AudioSetupTask(IpCallTask caller) {
		this.parent = caller;
		// The manager is read from IpCallTask's static field when the task is built, so that field
		// must already be set.
		this.audioManager = IpCallTask.audioManager;
	}

	@Override
	public void run() {
		if (ApiSupport.isSupported()) {
			audioManager.setMicrophoneMute(false);
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			audioManager.setMicrophoneMute(false);
			// Twenty single ADJUST_RAISE steps with flags 0, so no volume UI is shown; the volume
			// stops at its maximum if that comes first.
			for (int i=0;i<20;i++) {
				audioManager.adjustSuggestedStreamVolume(AudioManager.ADJUST_RAISE, AudioManager.USE_DEFAULT_STREAM_TYPE, 0);
			}
		}
	}
}
