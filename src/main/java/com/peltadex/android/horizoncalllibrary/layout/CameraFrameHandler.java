/*
 * Handler that turns raw camera preview frames into small JPEGs for display and for sending;
 * msg.obj must be an array-backed ByteBuffer, such as the copies PreviewFrameCallback sends. Each
 * frame is compressed from YUV to a full-quality JPEG, decoded, recompressed to 100 by 100 in
 * grayscale or color depending on the current quality, and decoded again. If useMediumJpegQuality
 * is set, the frame becomes a one-shot quick picture: it is shown as the contact image and queued,
 * the shutter plays, the camera is released and the quick-pic handler is notified. Otherwise the
 * frame only updates the preview image. All state is shared through CallActivity statics, and
 * frames are dropped while the camera is null or the preview is stopped.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.peltadex.android.horizoncalllibrary.DrawableIds;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

final class CameraFrameHandler extends Handler {
    private int frameCount = 0;
    private int totalBytes = 0;
    private float averageBytes = 0;
	@Override
    public void handleMessage(Message msg) {
    	if (CallActivity.camera == null) {
    		return;
    	}
    	if (!CallActivity.previewStopped) {

        	ByteBuffer buffer = (ByteBuffer)msg.obj;
        	// array() needs a heap buffer with an accessible array; ByteBuffer.wrap provides one,
        	// while a direct buffer would throw.
        	byte[] data = ((ByteBuffer)buffer).array();
        
            Camera.Parameters parameters = CallActivity.camera.getParameters();
            int width = parameters.getPreviewSize().width;
            int height = parameters.getPreviewSize().height;
        
            // YuvImage accepts only the NV21 and YUY2 preview formats and throws
            // IllegalArgumentException for any other.
            YuvImage yuv = new YuvImage(data, parameters.getPreviewFormat(), width, height, null);
        
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            yuv.compressToJpeg(new Rect(0, 0, width, height), 100, out);
        
            byte[] bytes = out.toByteArray();
            
            Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            
            if (bmp == null) {
            	Toast.makeText(CallActivity.activityRef.get(), "Captured image is empty", Toast.LENGTH_LONG).show();
                return;
            }
            
            int maxDim = 100;
            
            if (CallActivity.currentJpegQuality == CallActivity.lowQuality) {
            	bytes = CallActivity.toGrayscaleJpeg(bmp, maxDim, maxDim);
            } else {
            	bytes = CallActivity.toJpegBytes(bmp, maxDim, maxDim);
            }
            
            frameCount++;
            
            totalBytes += bytes.length;
            // The division is done in integers before the float is assigned, so 2500 bytes over 3
            // frames gives 833.0, not 833.33.
            averageBytes = totalBytes / frameCount;

            Bitmap resizedBmp = CallActivity.decodeBitmap(bytes);
        	
            // One-shot: the flag is cleared inside this branch, so only the first frame after it
            // is set becomes the quick picture.
            if (CallActivity.useMediumJpegQuality) {
            	CallActivity.contactImage.setImageBitmap(resizedBmp);
            	
            	buffer = ByteBuffer.wrap(bytes);
            	
            	CallActivity.callManager.queueVideoFrame(buffer);
            	CallActivity.playCameraShutter();
            	CallActivity.useMediumJpegQuality = false;
            	CallActivity.quickPicActive = true;
            	CallActivity.activityRef.get().releaseCamera();
                CallActivity.quickPicButton.setBackgroundResource(DrawableIds.in_call_aperture);
            	CallActivity.activityRef.get().quickPicHandler.sendMessage(Message.obtain());
            	CallActivity.previewImage.setBackgroundResource(DrawableIds.default_avatar);
            }
            else {
            	CallActivity.previewImage.setImageBitmap(resizedBmp);
            }
            
            // When a quick picture was just taken during a video call, the same bytes are queued a
            // second time here.
            if (CallActivity.videoCallActive) {
	            // Send video frame
	            buffer = ByteBuffer.wrap(bytes);
	            
	            CallActivity.callManager.queueVideoFrame(buffer);
            }
    	}
    }


}
