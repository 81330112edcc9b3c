/*
 * Posts the app's status notification, which opens MainActivity when tapped, either with title,
 * text and ticker (showNotification) or with a title only (showMessageNotification). Both use
 * notification id 1, so each call replaces the previous one. Both follow the KeySettingNotiDelete
 * preference, which defaults to true: when it is set, the notification is not auto-cancelled and
 * gets FLAG_NO_CLEAR and FLAG_ONGOING_EVENT so it can't be swiped away; when it is clear, tapping
 * dismisses it.
 */
package com.alnenex.hi_fi_status.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.alnenex.hi_fi_status.activity.MainActivity;

public class NotificationHelper {

    public static void showNotification(Context context, int icon, String title, String message) {
        Intent intent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means both methods share and refresh one
        // PendingIntent for MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Auto-cancel is the inverse of KeySettingNotiDelete, so a tap doesn't remove a persistent
        // notification.
        builder.setContentTitle(title)
                .setContentText(message)
                .setTicker(title)
                .setSmallIcon(icon)
                .setContentIntent(pendingIntent)
                .setAutoCancel(!PreferencesHelper.getBoolean(context, "KeySettingNotiDelete", true))
                .setWhen(System.currentTimeMillis())
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS);

        builder.setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOngoing(false);

        Notification notification = builder.build();

        // The flags are OR-ed into the built notification, so they take effect even though the
        // builder set ongoing to false.
        if(PreferencesHelper.getBoolean(context, "KeySettingNotiDelete", true)) {
            notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager !=null) {
            // The fixed id 1 replaces any earlier status notification instead of stacking a new
            // one.
            notificationManager.notify(1, notification);
        }
    }

    /**
     * Same as showNotification without content text or ticker; the caller supplies the icon and
     * title.
     */
    public static void showMessageNotification(Context context, int icon, String title) {
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title)
                .setSmallIcon(icon)
                .setContentIntent(pendingIntent)
                .setAutoCancel(!PreferencesHelper.getBoolean(context, "KeySettingNotiDelete", true))
                .setWhen(System.currentTimeMillis())
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS);

        builder.setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOngoing(false);

        Notification notification = builder.build();
        // Same persistence rule as in showNotification.
        if(PreferencesHelper.getBoolean(context, "KeySettingNotiDelete", true)) {
            notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager !=null) {
            notificationManager.notify(1, notification);
        }
    }

}
