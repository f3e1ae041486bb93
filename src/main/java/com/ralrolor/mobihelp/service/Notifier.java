package com.ralrolor.mobihelp.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/** Mobihelp's notifier: posts a notice whose tap broadcasts the given action. */
public class Notifier {
    /**
     * A fixed id, so a new notice replaces one still showing.
     */
    static final int NOTIFICATION_ID = 0x4d48;
    private static final String CHANNEL_ID = "mobihelp";

    public static void show(Context context, String action, int messageRes) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From API 26 a notice needs a channel; creating the same channel again changes nothing.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(com.ralrolor.mobihelp.R.string.mobihelp_notification_channel),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // The tap's intent is limited to this package, so only this app's receivers get it.
        builder.setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle(context.getString(messageRes))
                .setContentText(context.getString(messageRes))
                .setContentIntent(PendingIntent.getBroadcast(context, 0,
                        new Intent(action).setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
