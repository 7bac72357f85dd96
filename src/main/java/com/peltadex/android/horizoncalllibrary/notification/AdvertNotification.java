/*
 * Advert notification built on BaseNotification: it uses the shared advert text as ticker and
 * "INewAdvertNotify" as the intent action, and keys its id by the sender's number.
 */
package com.peltadex.android.horizoncalllibrary.notification;

import android.content.Context;

import com.peltadex.android.horizoncalllibrary.StringResources;

import java.util.HashMap;

public class AdvertNotification extends BaseNotification {

    public AdvertNotification(Context context, String phoneNumber, int messagesCount, String notificationText, HashMap notificationExtras) {
        super(context, phoneNumber, StringResources.newAdvertText, notificationText, "INewAdvertNotify", messagesCount, notificationExtras);
    }

    @Override
    public int computeId() {
        // The id is 20,000,000 plus the number's last six digits. For example, "5551234567" gives
        // 20000000 + 234567 = 20234567. Because every such id starts with "20",
        // cancelMessageNotifications clears these too.
        return idOffset(20) + phoneSuffix(phoneNumber);
    }



}
