/*
 * Runnable, posted by KeyRequest to the UI thread, that refreshes the messages conversation.
 */
package com.peltadex.android.horizoncalllibrary.node;

import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;

class MessagesRefresher implements Runnable {
    final KeyRequest owner;

    MessagesRefresher(KeyRequest request) {
	owner = request;
    }    
    @Override
    public void run() {
	MessagesActivity.refreshConversation();	
    }    
}
