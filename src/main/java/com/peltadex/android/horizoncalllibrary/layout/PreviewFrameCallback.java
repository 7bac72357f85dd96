/*
 * Camera preview callback that thins out frames and hands copies to CallActivity.previewHandler.
 * The first frame after construction releases the camera instead of being forwarded. Later frames
 * are forwarded only while the preview is not stopped, and at most one per interval longer than
 * 100 ms. Exceptions are logged rather than thrown back to the camera.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.hardware.Camera;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;

import java.nio.ByteBuffer;
import java.util.Date;

class PreviewFrameCallback implements Camera.PreviewCallback {
	
	final CallActivity activity;
	
	private long lastFrameTime = 0;
	private final boolean allowVideo;
	private int frameCount;
	
	PreviewFrameCallback(CallActivity activity) {
		this.activity = activity;
		this.lastFrameTime = new Date().getTime();
		this.allowVideo = SettingsStore.getBoolean(Setting.AllowVideoCalls);
		this.frameCount = 0;
	}
	
	public void onPreviewFrame(byte[] bytes, Camera camera) {
		// A new instance forwards nothing on its first frame; it releases the camera and moves
		// past this branch for good.
		if (frameCount == 0)
		{
			activity.releaseCamera();
			frameCount++;
		}
		else if (!CallActivity.previewStopped ) {
			
			frameCount++;
			
			try {
				long currentTime = new Date().getTime();
				
				// The gap must be strictly greater than 100 ms: with the last send at 1000, a
				// frame at 1100 is dropped and one at 1101 is sent.
				if (currentTime - lastFrameTime > 100) {
					byte[] sendBytes = new byte[bytes.length];
					
					// The frame is copied so the handler, which runs later, owns its own array
					// instead of the one passed to this callback.
					System.arraycopy(bytes, 0, sendBytes, 0, bytes.length);
					
					ByteBuffer buffer = ByteBuffer.wrap(sendBytes);
					Message msg = Message.obtain();
					msg.obj = buffer;
					CallActivity.previewHandler.sendMessage(msg);
					
					lastFrameTime = currentTime;				
				}
			} catch(Exception x) {
				Session.logError(CallActivity.logTag,"Exception onPreviewFrame: ",x);
			}
		}
		
	}

}
