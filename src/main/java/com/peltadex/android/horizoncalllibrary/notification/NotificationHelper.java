/*
 * Posts and cancels the app's call, message and advert notifications through NotificationManager,
 * keeping all bookkeeping in static fields. That state is the most recent notification of each
 * kind, the set of ids posted, and per-key counts of missed calls and messages. Each show method
 * increments the count for its key and builds the notification with that count. It then posts the
 * notification and records its id. The cancel methods drop ids from the set once cancelled, and
 * the clear methods reset counts so numbering restarts at 1. Missed-call changes are pushed to
 * MainActivity so its count display follows totalMissedCount.
 */
package com.peltadex.android.horizoncalllibrary.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.messages.PhoneNumbers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NotificationHelper {

    /**
     * Each of these is replaced on every show call of its kind; cancelOngoingNotification reads
     * ongoingNotification to find the id to cancel.
     */
    private static OngoingCallNotification ongoingNotification;
    private static MissedCallNotification missedCallNotification;
    private static ContactNotification contactNotification;
    private static AdvertNotification advertNotification;
    /**
     * Holds Integer ids of posted notifications. Only cancelNotifications and
     * cancelMessageNotifications remove entries, so an id cancelled through
     * cancelOngoingNotification stays in the set.
     */
    private static Set notificationIds = new HashSet();

    /**
     * Both maps hold String keys and Integer counts, filled through incrementCount. Adverts share
     * messageCounts with messages.
     */
    private static HashMap missedCallCounts = new HashMap();
    private static HashMap messageCounts = new HashMap();

    /**
     * Stores and returns the next count for the key, starting at 1 when the key is absent. For
     * example, the first call for a key returns 1 and the second returns 2. Values already in the
     * map must be Integer.
     */
    public static int incrementCount(String phoneNumber, HashMap dict) {
        int incrementTo = 1;
        if (dict.containsKey(phoneNumber))
            incrementTo = ((Integer) dict.get(phoneNumber)) + 1;
        dict.put(phoneNumber, incrementTo);
        return incrementTo;
    }

    /**
     * Sums the missed-call counts over all keys; for example, counts of 2 and 1 give 3, and an
     * empty map gives 0.
     */
    public static int totalMissedCount() {
        int i = 0;
        for (Object object : missedCallCounts.entrySet()) {
            Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) object;
            i += entry.getValue().intValue();
        }
        return i;
    }

    /**
     * Uses the fixed id of the last ongoing-call notification. It does nothing if no ongoing call
     * has been shown yet or if context is null.
     */
    public static void cancelOngoingNotification(Context context) {
        if (context != null && ongoingNotification != null)
            cancelNotification(context, ongoingNotification.computeId());
    }

    /**
     * Cancels by id only, so the caller is responsible for removing the id from notificationIds.
     */
    protected static void cancelNotification(Context context, int notificationId) {
        if (context == null)
            throw new IllegalArgumentException("Context cannot be null");
        NotificationManager manager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
    }

    /**
     * Cancels every tracked id whose decimal form starts with forUserId as two digits and
     * continues with extra. For example, id 20234567 matches forUserId 20 with extra 234567.
     * Matches are collected in handled and removed after the loop, because removing from the set
     * while iterating it would throw ConcurrentModificationException. Any exception, such as
     * substring(0, 2) on a one-digit id, is logged and ends the pass; removeAll is then skipped,
     * so ids already cancelled remain in the set.
     */
    public static void cancelNotifications(Context context, int forUserId, int extra) {
        try {
            Set handled = new HashSet();
            for (Object object : notificationIds) {
                int id = (Integer) object;
                // The id is split into its first two digits and the remaining digits
                int userId = Integer.parseInt(String.valueOf(id).substring(0, 2));
                int extraNum = Integer.parseInt(String.valueOf(id).substring(2, String.valueOf(id).length()));
                if (forUserId == userId && extra == extraNum) {
                    handled.add(id);
                    cancelNotification(context, id);
                }
            }
            notificationIds.removeAll(handled);
        } catch (Exception e) {
            Session.logError("Notifications", "Could not remove notifications of " + forUserId + " for user " + extra, e);
        }
    }

    /** Cancels the message notifications (ContactNotification ids start with 20) and their counts. */
    public static void cancelMessageNotifications(Context context) {
        Set handled = new HashSet();
        for (Object object : notificationIds) {
            // The match is on the decimal prefix, so advert ids built with idOffset(20) are
            // cancelled here as well.
            if (String.valueOf(object).startsWith("20")) {
                handled.add(object);
                cancelNotification(context, (Integer) object);
            }
        }
        notificationIds.removeAll(handled);
        // This clears every message count, including advert counts that share this map, so the
        // next message for any key starts again at 1.
        messageCounts.clear();
    }

    /**
     * Posts under pn.id, so a notification with the same id replaces the one already showing. The
     * id is recorded only when a NotificationManager is obtained.
     */
    private static void showBaseNotification(Context context,
            BaseNotification pn, String notificationId) {
        NotificationManager mgr = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        if (mgr != null) {
            mgr.notify(pn.id, pn.notification);
            try {
                notificationIds.add(pn.id);
            } catch (Exception e) {
                Session.logError("Notifications", "Could not add notification to list.", e);
            }
        }
    }

    /**
     * Same steps as showBaseNotification, needed because OngoingCallNotification does not extend
     * BaseNotification. It always posts under 9999999, so each new ongoing call replaces the
     * previous one.
     */
    private static void showOngoingNotification(Context context,
            OngoingCallNotification pn, String notificationId) {
        NotificationManager mgr = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        if (mgr != null) {
            mgr.notify(pn.id, pn.notification);
            try {
                notificationIds.add(pn.id);
            } catch (Exception e) {
                Session.logError("Notifications", "Could not add notification to list.", e);
            }
        }
    }

    /**
     * Builds the ticker from the ongoing-call format. A phone number is shown through
     * Session.getPrettyName, any other key through Session.getContactName. The method does nothing
     * when context is null.
     */
    public static void showOngoingCall(Context context, String key) {
        if (context != null) {
            String text;
            if (PhoneNumbers.isPhoneNumber(key)) {
                String name = Session.getPrettyName(key);
                text = String.format(StringResources.ongoingCallTickerFormat, name);
            } else {
                text = String.format(StringResources.ongoingCallTickerFormat, Session.getContactName(
                        key, false));
            }
            ongoingNotification = new OngoingCallNotification(context, key, text, StringResources.ongoingCallText,
                    "IOngoingCallNotify");
            showOngoingNotification(context, ongoingNotification, key);
        }
    }

    /**
     * Posts nothing while push notifications are enabled and their token has been sent. Otherwise
     * a numeric key is mapped through Session.getAliasFromUserExt, and a non-numeric key is used
     * as it is. From the second message for that key on, the ticker becomes, for example, "3 " +
     * newMessagesText instead of the given text.
     */
    public static void showContactNotification(Context context, String key, String notificationText) {
        if (!SettingsStore.getBoolean(Setting.UsingPushNotifications) ||
                !SettingsStore.getBoolean(Setting.PushNotificationTokenSent)) {
            String contactUserExt;
            try {
                contactUserExt = String.valueOf(Session.getAliasFromUserExt(Long.valueOf(Long.parseLong(key))));
            } catch (NumberFormatException e2) {
                contactUserExt = key;
            }
            HashMap extras = new HashMap();
            extras.put("EXTRA_CONTACT_USEREXT", contactUserExt + "");
            int number = incrementCount(contactUserExt, messageCounts);
            String tickerText;
            if (number > 1)
                tickerText = number + " " + StringResources.newMessagesText;
            else
                tickerText = notificationText;
            contactNotification = new ContactNotification(context, contactUserExt, tickerText, number, extras);
            showBaseNotification(context, contactNotification, contactUserExt);
        }
    }

    /**
     * Ignores the push settings and always uses notificationText as the ticker. A messageId that
     * is not a number is looked up as message 0.
     */
    public static void showMessageNotification(Context context, String key, String notificationText, String messageId) {
        String userExt;
        try {
            userExt = String.valueOf(Session.getAliasFromUserExt(Long.valueOf(Long.parseLong(key))));
        } catch (NumberFormatException e) {
            userExt = key;
        }
        long id = 0;
        try {
            id = Long.parseLong(messageId);
        } catch (NumberFormatException e) {
        }
        String message = String.valueOf(Session.getNumberForMessage(id));
        // The number tied to the message is preferred. If it is not a phone number, the
        // alias-mapped key is used instead, and the chosen value becomes both the count key and
        // the extra.
        if (!PhoneNumbers.isPhoneNumber(message))
            message = userExt;
        HashMap extras = new HashMap();
        extras.put("EXTRA_CONTACT_USEREXT", message + "");
        extras.put("EXTRA_MESSAGE_ID", messageId);
        int number = incrementCount(message, messageCounts);
        contactNotification = new ContactNotification(context, message, notificationText, number, extras);
        showBaseNotification(context, contactNotification, message);
    }

    /**
     * Removes one key's count and refreshes MainActivity's display; the notification already
     * posted is not cancelled.
     */
    public static void clearMissedCount(String key) {
        missedCallCounts.remove(key);
        MainActivity.updateMissedCallCount();
    }

    public static void clearAllMissedCounts() {
        missedCallCounts.clear();
        MainActivity.updateMissedCallCount();
    }

    /**
     * The first missed call reads missedCallText + " " + name. Later ones prefix the count; the
     * third, for example, gives "3 " + missedCallsText + " " + name. MainActivity is refreshed
     * after posting, so totalMissedCount already includes this call.
     */
    public static void showMissedCall(Context context, String userExt) {
        HashMap extras = new HashMap();
        extras.put("EXTRA_CONTACT_USEREXT", userExt + "");
        int number = incrementCount(userExt, missedCallCounts);
        String notificationText;
        if (number > 1)
            notificationText = number + " " + StringResources.missedCallsText + " " +
                    Session.getContactName(userExt, false);
        else
            notificationText = StringResources.missedCallText + " " +
                    Session.getContactName(
                            userExt, false);
        missedCallNotification = new MissedCallNotification(context, userExt, number, notificationText, extras);
        showBaseNotification(context, missedCallNotification, userExt);
        MainActivity.updateMissedCallCount();
    }

    /**
     * Because adverts share messageCounts, this also restarts advert counting for the key.
     */
    public static void clearMessageCount(String key) {
        messageCounts.remove(key);
    }

    /**
     * Adverts are counted in messageCounts, so messages and adverts for one key share a running
     * count. When sponsored calls are not suppressed, the method first marks unseen gifts,
     * refreshes the gift badge and schedules the advert pop-up. The notification is posted in both
     * cases.
     */
    public static void showAdvertNotification(Context context, String userExt) {
        HashMap extras = new HashMap();
        extras.put("EXTRA_CONTACT_USEREXT", userExt + "");
        int number = incrementCount(userExt, messageCounts);
        String notificationText;
        if (number > 1) {
            // Keys starting with "999" or "00999" get no contact-name prefix. For example, the
            // second advert from a named key reads name + ": 2 " + newAdvertText, while the same
            // case from a 999 key reads "2 " + newAdvertText.
            notificationText = (String.valueOf(userExt).startsWith("999") || String.valueOf(userExt).startsWith("00999") ? ""
                    : Session.getContactName(userExt, true) + ": ") +
                    number
                    + " " + StringResources.newAdvertText;
        } else
            notificationText = (String.valueOf(userExt).startsWith("999") || String.valueOf(userExt).startsWith("00999") ? ""
                    : Session.getContactName(
                            String.valueOf(userExt), true)) + " " + StringResources.newAdvertText;
        advertNotification = new AdvertNotification(context, userExt, number, notificationText, extras);
        if (!SettingsStore.getBoolean(Setting.SupressDisplayOfSponsoredCalls)) {
            SettingsStore.setBoolean(Setting.HasUnseenGifts, true);
            MainActivity.updateGiftBadge();
            Session.scheduleAdvertPopUp();
        }
        showBaseNotification(context, advertNotification, userExt);
    }

}
