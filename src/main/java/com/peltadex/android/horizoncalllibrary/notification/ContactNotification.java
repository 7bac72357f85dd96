package com.peltadex.android.horizoncalllibrary.notification;

import android.content.Context;

import java.util.HashMap;

/**
 * New-message notification for one contact. Tapping it opens the main screen with the
 * INewTextMessageNotify action, which opens the conversation.
 */
public class ContactNotification extends BaseNotification {

    public ContactNotification(Context context, String key, String notificationText, int messagesCount,
            HashMap notificationExtras) {
        super(context, key, notificationText, notificationText, "INewTextMessageNotify", messagesCount,
                notificationExtras);
    }

    @Override
    public int computeId() {
        // Same id as MessagesActivity cancels with cancelNotifications(context, 20, phoneSuffix) when
        // the conversation is opened.
        return idOffset(20) + phoneSuffix(phoneNumber);
    }
}
