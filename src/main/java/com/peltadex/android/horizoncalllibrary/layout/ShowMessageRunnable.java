/*
 * Runnable that shows the info message in an error dialog on the stored Activity. The activity2
 * field is kept but never read.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.StringResources;

class ShowMessageRunnable implements Runnable {
    final MessagesActivity activity2;
    final Activity activity;

    ShowMessageRunnable(MessagesActivity activity2, Activity activity) {
        this.activity2 = activity2;

        this.activity = activity;
    }

    public void run() {
        MainActivity.showErrorDialog(activity, StringResources.infoMessage);
    }
}
