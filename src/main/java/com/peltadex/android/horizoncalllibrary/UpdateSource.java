/*
 * Two places an update may start from: the conversation list or an open conversation.
 */
package com.peltadex.android.horizoncalllibrary;

public enum UpdateSource {
    Updating_From_Conversation_List,
    Updating_From_Within_Conversation
}
