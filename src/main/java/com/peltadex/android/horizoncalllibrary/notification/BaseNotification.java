/*
 * Builds a platform Notification whose tap opens the session's main activity, carrying the
 * caller's string extras and action. Sound, vibration and lights are set, and the notification
 * auto-cancels on tap. Subclasses supply only computeId. The constructor calls it once, and the
 * result is used both as the PendingIntent request code and as the id NotificationHelper posts
 * under. text and phoneNumber are assigned before computeId runs, so an implementation can read
 * phoneNumber. Fields declared in the subclass itself are still at their defaults during that
 * call. The static helpers phoneSuffix and idOffset let subclasses compose an id from a category
 * block plus the tail of the number.
 */
package com.peltadex.android.horizoncalllibrary.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.layout.ViewContactActivity;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseNotification {

    protected Notification notification;
    protected Intent intent;
    protected int id;
    protected String text;
    protected String phoneNumber;
    /**
     * Platform vibration pattern in milliseconds: no delay, then on 400, off 400, on 200, off 200,
     * on 200, off 200.
     */
    protected static final long[] vibratePattern = new long[] { 0, 400, 400,
            200, 200, 200, 200 };

    @SuppressLint("NewApi")
    public BaseNotification(Context context, String phoneNumber, String tickerText, String notificationText, String action,
            int notificationCount, HashMap extras) {
        text = notificationText;
        this.phoneNumber = phoneNumber;
        // This must stay after the phoneNumber assignment, because subclass ids such as
        // AdvertNotification's derive from phoneNumber.
        id = computeId();
        String showActivity = Session.mainClassName;
        Notification.Builder builder = new Notification.Builder(context);
        // The placeholder action is replaced by setAction(action) further down, after the extras
        // are copied.
        intent = new Intent("intent.my.action");
        intent.setComponent(new ComponentName(Session.packageName, showActivity));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The extras map must hold String keys and String values; each pair is copied into the
        // intent. A null or empty map adds nothing.
        if (extras != null && extras.size() > 0)
            for (Object object : extras.entrySet()) {
                Map.Entry<String, String> entry = (Map.Entry<String, String>) object;
                String key = entry.getKey();
                String data = entry.getValue();
                intent.putExtra(key, data);
            }
        intent.setAction(action);
        // Using the notification id as the request code, with FLAG_UPDATE_CURRENT, gives each id
        // its own PendingIntent. Showing the same id again overwrites the earlier extras rather
        // than reusing stale ones.
        PendingIntent pending = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        int icon;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            icon = DrawableIds.icon_statusbar_lollipop;
        else
            icon = DrawableIds.icon_statusbar;
        // setAutoCancel is called twice in this chain. The later call with true is the one that
        // takes effect, so tapping the notification dismisses it.
        builder.setContentIntent(pending).setContentTitle(Session.appName)
        .setContentText(notificationText).setAutoCancel(false).setDefaults(Notification.DEFAULT_SOUND).setVibrate(vibratePattern)
        .setLights(0xff00ff00, 300, 1000).setNumber(notificationCount)
        .setSmallIcon(icon)
        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), DrawableIds.icon_app))
        .setTicker(tickerText).setWhen(System.currentTimeMillis())
        .setAutoCancel(true);

        notification = builder.build();
    }

    /**
     * Parses the last six characters of the number as an int; a shorter value is parsed whole. For
     * example, "+441234567890" gives 567890 and "12345" gives 12345. An email-like value returns
     * 0, and a tail that is not an integer is logged and also returns 0. A null number throws
     * IllegalArgumentException, which is not caught here.
     */
    public static int phoneSuffix(String phoneNumber) {
        int suffix = 0;
        try {
            if (phoneNumber == null)
                throw new IllegalArgumentException("Phone Number cannot be null");
            if (ViewContactActivity.isValidEmail(phoneNumber))
                return suffix;
            int start = phoneNumber.length() - 6;
            if (start < 0)
                start = 0;
            suffix = Integer.parseInt(phoneNumber.substring(start, phoneNumber.length()));
        } catch (NumberFormatException e) {
            Session.logError("BaseNotification", "Not an integer", e);
        }
        return suffix;
    }

    /**
     * Scales a category number into its own block of one million; for example, idOffset(20) =
     * 20,000,000. A six-digit suffix is at most 999999, so adding it keeps the id inside that
     * block.
     */
    public static int idOffset(int x) {
        return (int) Math.pow(10, 6) * x;
    }

    public abstract int computeId();



}
