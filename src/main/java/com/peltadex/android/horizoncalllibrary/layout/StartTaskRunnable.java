package com.peltadex.android.horizoncalllibrary.layout;

final class StartTaskRunnable implements Runnable {
    StartTaskRunnable() {
    }

    public void run() {
        // Starts the shared static upload task, which takes no parameters.
        MessagesActivity.uploadTask.runUpload(new Void[0]);
    }
}
