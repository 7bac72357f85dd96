package com.peltadex.android.horizoncalllibrary.layout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.call.IpCallTask;

import java.nio.ByteBuffer;

/**
 * Shows the far end's video. Every 100 ms it takes the next JPEG frame the call received
 * (IpCallTask.pollDecodedBuffer) and puts it, cropped to a circle, in the contact image. Frames
 * that are empty or do not decode are skipped.
 */
class PeriodicUpdateRunnable implements Runnable
{
	final CallActivity activity;

	PeriodicUpdateRunnable(CallActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		// An exception would stop the schedule, so none may leave run.
		try
		{
			IpCallTask call = CallActivity.callManager;
			ByteBuffer frame = (call == null) ? null : call.pollDecodedBuffer();
			if (frame == null || frame.array().length == 0)
			{
				return;
			}
			byte[] jpeg = frame.array();
			Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
			if (bitmap != null)
			{
				activity.runOnUiThread(new ShowFrame(Session.toCircleBitmap(bitmap)));
			}
		}
		catch (Exception e)
		{
			Session.logError(CallActivity.logTag, "Showing a received video frame failed", e);
		}
	}

	private static final class ShowFrame implements Runnable
	{
		private final Bitmap bitmap;

		ShowFrame(Bitmap bitmap)
		{
			this.bitmap = bitmap;
		}

		@Override
		public void run()
		{
			if (CallActivity.contactImage != null)
			{
				CallActivity.contactImage.setImageBitmap(bitmap);
			}
		}
	}
}
