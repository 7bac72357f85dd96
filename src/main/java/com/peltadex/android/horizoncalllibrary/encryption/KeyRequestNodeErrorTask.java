/*
 * Runnable the key requester posts to the UI thread when the node answers with a status other than
 * 200; it refreshes the conversation.
 */
package com.peltadex.android.horizoncalllibrary.encryption;

import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;

final class KeyRequestNodeErrorTask implements Runnable {
    private final EncryptionKeyRequester owner;
    KeyRequestNodeErrorTask(final EncryptionKeyRequester owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        MessagesActivity.refreshConversation();
    }
}
