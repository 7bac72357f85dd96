/*
 * Builds the notification shown while a call is in progress. It opens MainActivity with the given
 * action, and auto-cancel is off, so a tap does not remove it and it stays until cancelled. It
 * sets no sound, vibration or lights. It mirrors BaseNotification without extending it, and its id
 * is the constant 9999999, so each new ongoing-call notification replaces the last.
 */
package com.peltadex.android.horizoncalllibrary.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;

public class OngoingCallNotification {

    protected Notification notification;
    protected Intent intent;
    protected int id;
    protected String text;
    protected String key;

    /**
     * Leaves every field at its default: notification and intent null, id 0.
     */
    public OngoingCallNotification() {

    }

    @SuppressLint("NewApi")
    public OngoingCallNotification(Context context, String key, String tickerText, String notificationText, String action) {
        text = notificationText;
        this.key = key;
        id = computeId();
        // A null context falls back to the session context for the builder, intent, pending
        // intent and icon.
        if (context == null)
            context = Session.getContext();
        Notification.Builder builder = new Notification.Builder(context);
        intent = new Intent(context, MainActivity.class);
        intent.setAction(action);
        // The request code is fixed at 1, so all ongoing-call notifications use the same
        // PendingIntent request code rather than one per key.
        PendingIntent pending = PendingIntent.getActivity(context, 1, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setContentIntent(pending).setContentTitle(Session.appName)
        .setContentText(notificationText).setAutoCancel(false)
        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), DrawableIds.icon_app))
        .setTicker(tickerText).setWhen(System.currentTimeMillis())
        .setAutoCancel(false);
        int icon;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            icon = DrawableIds.icon_ongoingcall_lollipop;
        else
            icon = DrawableIds.icon_ongoingcall;
        builder.setSmallIcon(icon);
        notification = builder.build();
    }

    /**
     * A constant id lets NotificationHelper.cancelOngoingNotification cancel without knowing the
     * key. At seven digits, 9999999 stays below idOffset(10) = 10,000,000.
     */
    public int computeId() {
        return 9999999;
    }



}
