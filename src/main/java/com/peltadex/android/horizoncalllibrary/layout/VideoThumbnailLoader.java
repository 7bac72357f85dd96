/*
 * Runnable that posts a VideoThumbnailSetter to the activity's UI thread, so the thumbnail is both
 * made and shown there.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class VideoThumbnailLoader implements Runnable {
    final MessagesActivity activity;
    final String path;

    VideoThumbnailLoader(final MessagesActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    public void run() {
        activity.runOnUiThread(new VideoThumbnailSetter(this));
    }
}
