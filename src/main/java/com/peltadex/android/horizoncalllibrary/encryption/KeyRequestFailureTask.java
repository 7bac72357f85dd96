/*
 * Runnable the key requester posts to the UI thread when its request throws; it only refreshes the
 * open conversation.
 */
package com.peltadex.android.horizoncalllibrary.encryption;

import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;

final class KeyRequestFailureTask implements Runnable {
    private final EncryptionKeyRequester owner;
    KeyRequestFailureTask(final EncryptionKeyRequester owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        // Refreshing lets the conversation screen show the error the requester just stored for
        // this user.
        MessagesActivity.refreshConversation();
    }
}
