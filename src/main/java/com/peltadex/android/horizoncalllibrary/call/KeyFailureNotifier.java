/*
 * Runnable that EncryptionKeyTask posts to the UI thread when a key request fails, so the open
 * conversation is refreshed.
 */
package com.peltadex.android.horizoncalllibrary.call;

import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;

class KeyFailureNotifier implements Runnable
{
    final EncryptionKeyTask owner;

    KeyFailureNotifier(EncryptionKeyTask task)
    {
        owner = task;
    }

    public void run()
    {
        MessagesActivity.refreshConversation();
    }
}
