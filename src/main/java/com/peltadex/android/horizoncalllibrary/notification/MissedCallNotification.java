package com.peltadex.android.horizoncalllibrary.notification;

import android.content.Context;

import com.peltadex.android.horizoncalllibrary.StringResources;

import java.util.HashMap;

/**
 * Missed-call notification, one per phone number suffix. Tapping it opens the main screen with
 * the IMissedCallNotify action, which shows the call history.
 */
public class MissedCallNotification extends BaseNotification {

    public MissedCallNotification(Context context, String userExt, int missedCount, String notificationText,
            HashMap notificationExtras) {
        super(context, userExt, StringResources.missedCallText, notificationText, "IMissedCallNotify", missedCount,
                notificationExtras);
    }

    @Override
    public int computeId() {
        // 10000000 + the last six digits: kept apart from the message and advert ids (20...).
        return idOffset(10) + phoneSuffix(phoneNumber);
    }
}
