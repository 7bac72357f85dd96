package com.peltadex.android.horizoncalllibrary.layout;

class ListRefreshRunnable implements Runnable {
    final MessagesActivity a;

    ListRefreshRunnable(final MessagesActivity a) {
        this.a = a;
    }

    public void run() {
        int ix = MessagesActivity.messagesList.getFirstVisiblePosition();
        int ix2 = MessagesActivity.messagesList.getLastVisiblePosition();

        // Refreshes through the static activity with false as the flag; the stored activity is not
        // used.
        MainActivity.refreshList(MessagesActivity.activity, false);
    }
}
