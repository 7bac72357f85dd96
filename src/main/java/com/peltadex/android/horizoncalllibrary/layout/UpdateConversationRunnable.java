package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.UpdateSource;

class UpdateConversationRunnable implements Runnable {
    final MessagesActivity activity;

    UpdateConversationRunnable(final MessagesActivity activity) {
        this.activity = activity;
    }

    /**
     * Reloads with the current filter text. The update is tagged as coming from within
     * the conversation.
     */
    public void run() {
        MessagesActivity.loadConversation(MessagesActivity.filterText, UpdateSource.Updating_From_Within_Conversation);
    }
}
