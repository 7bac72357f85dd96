/*
 * Handler that takes a video path from the "path" entry of the message data and builds a mini
 * thumbnail from it. The thumbnail is scaled to 220 by 220 and shown in the send-video preview,
 * with the path stored as the view's tag.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;

class VideoThumbnailHandler extends Handler {
    final MessagesActivity activity;

    VideoThumbnailHandler(final MessagesActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {

        String path = msg.getData().getString("path");

        // There is no exception handling here. An unreadable path gives a null thumbnail, and
        // then nothing is shown.
        Bitmap bMap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        if (bMap == null) return;
        // Scaling to a fixed 220 by 220 ignores the aspect ratio, so a non-square thumbnail is
        // stretched. The false flag turns bitmap filtering off.
        Bitmap bMapScaled = Bitmap.createScaledBitmap(bMap, 220, 220, false);

        MessagesActivity.sendVideoView.setImageBitmap(bMapScaled);
        // The image is set before the view becomes visible, so the preview appears already filled.
        MessagesActivity.sendVideoView.setVisibility(View.VISIBLE);
        MessagesActivity.sendVideoView.setTag(path);
    }
}
