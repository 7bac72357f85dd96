/*
 * Handler that reads an image path from the "path" entry of a message's data bundle, decodes a
 * scaled bitmap from it and shows it in the activity's send-picture preview. The path is also kept
 * as the preview view's tag.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.messaging.DataUploadTask;

class ImagePreviewHandler extends Handler {
    final MessagesActivity activity;

    ImagePreviewHandler(final MessagesActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {

        Session.logDebug(MessagesActivity.logTag, "Thread starting to set image view preview");

        String path = msg.getData().getString("path");

        // Decodes with the same 220 that the video thumbnail code uses as its size.
        Bitmap scaledImage = DataUploadTask.decodeScaledBitmap(path, 220);

        MessagesActivity.sendPictureView.setVisibility(View.VISIBLE);
        MessagesActivity.sendPictureView.setImageBitmap(scaledImage);
        // Keeps the chosen file's path on the preview view, so code that reads the view's tag can
        // get the file.
        MessagesActivity.sendPictureView.setTag(path);

        Session.logDebug(MessagesActivity.logTag, "Thread set image view preview");
    }
}
