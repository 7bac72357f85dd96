package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.UpdateSource;

class UpdateConversationRunnable implements Runnable {
    final MessagesActivity a;

    UpdateConversationRunnable(final MessagesActivity a) {
        this.a = a;
    }

    /**
     * Reloads from the static MessagesActivity.number. The update is tagged as coming from within
     * the conversation.
     */
    public void run() {
        MessagesActivity.loadConversation(MessagesActivity.number, UpdateSource.Updating_From_Within_Conversation);
    }
}
