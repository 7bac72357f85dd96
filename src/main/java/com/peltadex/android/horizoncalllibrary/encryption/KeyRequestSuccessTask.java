/*
 * Runnable posted to the UI thread once a received key is stored: it may send the typing status
 * once, then refreshes the conversation.
 */
package com.peltadex.android.horizoncalllibrary.encryption;

import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;

final class KeyRequestSuccessTask implements Runnable {
    private final boolean resend;
    private final EncryptionKeyRequester owner;
    KeyRequestSuccessTask(final EncryptionKeyRequester owner, final boolean resend) {
        this.owner = owner;
        this.resend = resend;
    }
    @Override
    public void run() {

        // resend is the flag passed to requestKey.
        if (this.resend)
            MessagesActivity.sendTypingStatusOnce();

        MessagesActivity.refreshConversation();
    }
}
