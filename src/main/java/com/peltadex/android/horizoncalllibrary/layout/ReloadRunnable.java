/*
 * Runnable that reloads the open conversation through MessagesActivity.refreshConversation.
 */
package com.peltadex.android.horizoncalllibrary.layout;

final class ReloadRunnable implements Runnable {
    ReloadRunnable() {
    }

    public void run() {
        MessagesActivity.refreshConversation();
    }
}
