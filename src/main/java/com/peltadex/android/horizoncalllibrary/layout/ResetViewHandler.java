package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.DrawableIds;

/**
 * Ends any video or quick picture when the call is being replaced (the line-call prompt, a redial):
 * the camera is released and the video buttons go back to their start state. The message content
 * is ignored.
 */
final class ResetViewHandler extends Handler
{
	@Override
	public void handleMessage(Message msg)
	{
		CallActivity.videoCallActive = false;
		CallActivity.quickPicActive = true;
		CallActivity.useMediumJpegQuality = false;
		CallActivity activity = CallActivity.activityRef == null ? null : CallActivity.activityRef.get();
		if (activity != null)
		{
			activity.releaseCamera();
		}
		if (CallActivity.videoCallButton != null)
		{
			CallActivity.videoCallButton.setBackgroundResource(DrawableIds.in_call_video_off);
			CallActivity.quickPicButton.setBackgroundResource(DrawableIds.in_call_aperture);
			CallActivity.previewImage.setImageResource(DrawableIds.default_avatar);
		}
	}
}
