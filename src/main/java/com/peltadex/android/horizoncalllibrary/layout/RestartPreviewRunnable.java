/*
 * Restarts the camera preview: it releases the camera first, then starts the preview with argument
 * 1 and the activity's preview callback.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class RestartPreviewRunnable implements Runnable {
	
	final CallActivity activity;
	
	RestartPreviewRunnable(CallActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		activity.releaseCamera();
		activity.startPreview(1, activity.previewCallback);
	}
}
