/*
 * Prepares, once per instance, what an update-complete notification needs: the notification
 * manager, the "app_update" channel on Android O and newer, the message text, and a builder with
 * the download-done icon that dismisses itself when tapped. The fields are package-visible, and
 * nothing here posts the notification.
 */
package com.seldedex.android.support.update;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.seldedex.android.support.R;

/**
 * The notification that tells of a completed update.
 */
final class UpdateNotification {
    private static final String CHANNEL_ID = "app_update";
    final Context context;
    final NotificationCompat.Builder builder;
    final CharSequence contentText;
    final NotificationManager notificationManager;

    UpdateNotification(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating a channel with an existing id updates it
        // instead of adding a second one, so several instances leave one channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.update_notification_title), NotificationManager.IMPORTANCE_HIGH));
        }
        contentText = context.getString(R.string.update_notification_message);
        // The builder takes the channel id; before O, NotificationCompat ignores it.
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setAutoCancel(true);
    }
}
