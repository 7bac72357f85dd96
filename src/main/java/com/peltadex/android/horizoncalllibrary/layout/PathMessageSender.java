/*
 * Runnable that puts its path in a bundle under "path" and sends it to the activity's mainHandler,
 * so the path reaches that handler's handleMessage on the handler's own thread.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Bundle;
import android.os.Message;

class PathMessageSender implements Runnable {
    final MessagesActivity activity;
    final String path;

    PathMessageSender(final MessagesActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    public void run() {
        // Takes a message from the platform pool rather than allocating a new one.
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        msg.setData(bundle);
        activity.mainHandler.sendMessage(msg);
    }
}
