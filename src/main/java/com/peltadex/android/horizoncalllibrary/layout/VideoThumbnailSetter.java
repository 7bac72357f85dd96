/*
 * Runnable that makes a mini thumbnail for the path held by its VideoThumbnailLoader, scales it to
 * 220 by 220 and shows it in the send-video preview, tagged with the path. If no scaled bitmap is
 * produced or an exception is thrown, it shows a short toast instead.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.peltadex.android.horizoncalllibrary.StringResources;

class VideoThumbnailSetter implements Runnable {
    /**
     * The path is read through this loader when run executes.
     */
    final VideoThumbnailLoader task;

    VideoThumbnailSetter(VideoThumbnailLoader task) {
        this.task = task;
    }

    public void run() {
        try {
            Bitmap bMap = ThumbnailUtils.createVideoThumbnail(task.path, MediaStore.Video.Thumbnails.MINI_KIND);
            Bitmap bMapScaled = Bitmap.createScaledBitmap(bMap, 220, 220, false);
            if (bMapScaled != null) {
                MessagesActivity.sendVideoView.setImageBitmap(bMapScaled);
                MessagesActivity.sendVideoView.setVisibility(View.VISIBLE);
                MessagesActivity.sendVideoView.setTag(task.path);
            } else {
                // Shows the "unavailable" toast when scaling gives no bitmap.
                Toast.makeText(MessagesActivity.instance, StringResources.videoThumbnailUnavailable, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any exception thrown while making, scaling or showing the thumbnail shows the error
            // toast rather than the unavailable one.
            Toast.makeText(MessagesActivity.instance, StringResources.videoThumbnailError, Toast.LENGTH_SHORT).show();
        }
    }
}
