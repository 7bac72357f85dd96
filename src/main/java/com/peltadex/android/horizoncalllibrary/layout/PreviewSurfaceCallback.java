/*
 * Surface callback that opens the camera each time the preview surface changes. It stores the
 * camera in CallActivity.camera, attaches this object's preview callback, points the display at
 * CallActivity.previewSurface and starts the preview. Surface creation and destruction do nothing.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.peltadex.android.horizoncalllibrary.Session;

class PreviewSurfaceCallback implements SurfaceHolder.Callback {
	final CallActivity activity;
	final Camera.PreviewCallback previewCallback;
	
	PreviewSurfaceCallback(CallActivity activity, Camera.PreviewCallback previewCallback) {
		this.activity = activity;
		this.previewCallback = previewCallback;
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		
		// This runs on every surface change, opening the camera with the current
		// CallActivity.cameraFacing each time.
		CallActivity.camera =  activity.openCamera(CallActivity.cameraFacing);
		CallActivity.camera.getParameters().setPreviewFormat(ImageFormat.JPEG);
		CallActivity.camera.getParameters().set("orientation", "portrait");
		CallActivity.camera.getParameters().setPreviewSize(100, 100);
	
		CallActivity.camera.setPreviewCallback(previewCallback);

		try {
			// Uses the holder of CallActivity.previewSurface, not the holder argument; if this
			// fails the error is logged and the preview is still started.
			CallActivity.camera.setPreviewDisplay(CallActivity.previewSurface.getHolder());
	
		} catch (Exception e) {
			Session.logError(CallActivity.logTag, "Exception in surfaceChanged: ", e);
		}
	
		CallActivity.camera.startPreview();
	}
	
	public void surfaceCreated(SurfaceHolder holder) {
	
	}
	
	public void surfaceDestroyed(SurfaceHolder holder) {
	
	}

	
	
}
