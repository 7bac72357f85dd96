/*
 * Drives the ringing phase from codes taken off a queue. It waits up to the RingingTimeout
 * setting, in seconds, for a first code; if none arrives, nothing happens. When a code arrives,
 * caller publishes the ringing progress and schedules the answer timeout, and codes of zero or
 * more also play the ringtone. Polling then continues while codes stay positive, and tones stop at
 * the end unless the first code was negative.
 */
package com.peltadex.android.horizoncalllibrary.call;

import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;

import java.util.concurrent.BlockingQueue;

class RingingTimeoutTask implements Runnable {
	IpCallTask parent;
	IpCallTask caller;
	BlockingQueue< Integer > queue;
	boolean playtone;
	
	RingingTimeoutTask(IpCallTask parent, IpCallTask caller, BlockingQueue< Integer > queue, boolean playtone) {
		this.parent = parent;
		this.caller = caller;
		this.queue = queue;
		this.playtone = playtone;
	}

	@Override
	public void run() {
		try {
			int rto = SettingsStore.getInt(Setting.RingingTimeout);
			Integer ringingRegulationCode = queue.poll(rto, java.util.concurrent.TimeUnit.SECONDS);
			if (ringingRegulationCode != null) {
				caller.publishProgress("InstructionSetRinging");
				caller.scheduleAnswerTimeout();
				boolean stopTones = true;
				if (ringingRegulationCode >= 0) {
					caller.playRingtone(playtone, caller.awaitingAnswer, ringingRegulationCode == 27);
				} else {
					stopTones = false;
				}
				// A code of 0, a negative code or a timeout (null) ends the wait. For example, the
				// codes 3, 5, 0 poll twice more and then stop.
				while ((ringingRegulationCode != null) && (ringingRegulationCode > 0)) {
					ringingRegulationCode = queue.poll(rto, java.util.concurrent.TimeUnit.SECONDS);
				}
				if (stopTones) {
					IpCallTask.stopTones();
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
