package com.peltadex.android.horizoncalllibrary.layout;

class ListRefreshRunnable implements Runnable {
    final MessagesActivity activity;

    ListRefreshRunnable(final MessagesActivity activity) {
        this.activity = activity;
    }

    public void run() {
        int ix = MessagesActivity.messagesList.getFirstVisiblePosition();
        int ix2 = MessagesActivity.messagesList.getLastVisiblePosition();

        // Reloads the open conversation; the stored activity is not used.
        MessagesActivity.refreshConversation();
    }
}
