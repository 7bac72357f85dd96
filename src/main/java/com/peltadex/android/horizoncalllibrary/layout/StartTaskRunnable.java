package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.messaging.MessageTaskBase;

final class StartTaskRunnable implements Runnable {
    // The task composeAndSend stored just before posting this runnable; a later send replaces
    // pendingSend but not this one.
    final MessageTaskBase task = MessagesActivity.pendingSend;

    StartTaskRunnable() {
    }

    public void run() {
        // Starts the stored send task, which takes no parameters.
        task.executeTask(new Void[0]);
    }
}
