package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * A video-capable call has started (CallActivity.startVideoPreview): the video, quick-picture and
 * preview views that onCreate hid are shown. The camera starts from those buttons.
 */
final class VideoStartHandler extends Handler
{
	@Override
	public void handleMessage(Message msg)
	{
		if (CallActivity.videoCallButton != null)
		{
			CallActivity.videoCallButton.setVisibility(View.VISIBLE);
			CallActivity.quickPicButton.setVisibility(View.VISIBLE);
			CallActivity.previewImage.setVisibility(View.VISIBLE);
		}
	}
}
