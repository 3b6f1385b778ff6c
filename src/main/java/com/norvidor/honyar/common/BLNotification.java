/*
 * Posts notifications that open an activity when tapped, and creates the channel first on Android
 * 8 and later. A static counter gives each notification a new id, so a later post adds an entry
 * instead of replacing an earlier one.
 */
package com.norvidor.honyar.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;

/**
 * Push messages shown while the app is not in front.
 */
public class BLNotification {
    private static final String CHANNEL = "push";
    /**
     * Holds the last id used. The request code mId + 1 equals the id that notify gets after its
     * pre-increment. Each post therefore has its own PendingIntent, and FLAG_UPDATE_CURRENT does
     * not overwrite an older notification's extras.
     */
    private static int mId;

    /** Posts a notification; a tap opens intent, or the app when intent is null. */
    public static void showNotification(Context context, String title, String content, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (intent == null) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, mId + 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, title,
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon).setContentTitle(title)
                .setContentText(content).setContentIntent(pendingIntent).setAutoCancel(true);
        manager.notify(++mId, builder.build());
    }

    public static void vibrate(Context context) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
    }
}
