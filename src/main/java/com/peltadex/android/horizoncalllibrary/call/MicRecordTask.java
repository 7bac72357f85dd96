/*
 * Drains the parent's microphone record queue into record_mic.pcm in the given directory. The loop
 * runs while the IsRecording setting is on or the queue still holds buffers, so buffers queued
 * before recording stops are still written. When the queue is empty it sleeps one second before
 * checking again. The stream is closed after the loop ends.
 */
package com.peltadex.android.horizoncalllibrary.call;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

class MicRecordTask implements Runnable {
	
	private final IpCallTask parent;
	private final String dir;
	
	MicRecordTask(IpCallTask caller, String dir) {
		this.parent = caller;
		this.dir = dir;
	}

	@Override
	public void run() {
		byte bMicData[] = null;
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(dir + "/record_mic.pcm");
		} catch (FileNotFoundException e) {
			Session.logDebug(IpCallTask.logTag, "File Not Found. " + dir + "/record_mic.pcm, " + e.getMessage());
		}
		Session.logDebug(IpCallTask.logTag, "Recording Call to " + dir);

		while ((!parent.micRecordQueue.isEmpty()) || SettingsStore.getBoolean(Setting.IsRecording)) {
			ByteBuffer qBuffer = (ByteBuffer) parent.micRecordQueue.poll();
			if (qBuffer != null) {
				bMicData = qBuffer.array();
				try {
					// Writes exactly the first 320 bytes of each buffer, so each queued buffer's
					// backing array must hold at least that many. A failed write is logged and the
					// loop goes on.
					os.write(qBuffer.array(), 0, 320);
				} catch (Exception e) {
					Session.logDebug(IpCallTask.logTag, "Error writing to. " + dir + "/record_mic.pcm, " + e.getMessage());
				}
			} else {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// Restores the interrupt flag. The loop then continues, since it checks only
					// the queue and the setting.
					Thread.currentThread().interrupt();
				}
			}
		}
		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
				Session.logDebug(IpCallTask.logTag, "Error closing. " + dir + "/record_mic.pcm, " + e.getMessage());
			}
		}
	}
}
