package com.seldedex.mobile.browser.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.seldedex.mobile.browser.MainActivity;
import com.seldedex.mobile.browser.config.AppConfig;
import com.seldedex.mobile.browser.multilaser.R;

/**
 * A helper class that implements the Search notification.
 */
public final class SearchNotificationHelper {
    private static final String CHANNEL_ID = "search";

    /**
     * Show Search notification.
     *
     * @param context the context used to build the notification.
     */
    public static void showSearchNotification(Context context) {

        // Returns without posting when the "notification" feature is disabled; a notification that
        // is already showing is left in place.
        if (!AppConfig.getInstance().isEnabled("notification")) {
            return;
        }

        // The application context is used for every part of the notification, so nothing built
        // here keeps a reference to a caller's activity.
        Context applicationContext = context.getApplicationContext();

        NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder;
        // From API 26 a notification needs a channel. It is low importance, so the bar, posted
        // again on every start, makes no sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.search_option), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(applicationContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(applicationContext);
        }

        RemoteViews remoteView = new RemoteViews(applicationContext.getPackageName(), R.layout.notification_layout);


        Intent searchIntent = new Intent(applicationContext, MainActivity.class);
        searchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        searchIntent.putExtra("com.seldedex.mobile.browser.intent.extra.NOTIFICATION_SEARCH", true);

        Intent newTabIntent = new Intent(applicationContext, MainActivity.class);
        newTabIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        newTabIntent.putExtra("com.seldedex.mobile.browser.intent.extra.NOTIFICATION_NEW_TAB", true);

        Intent incognitoTabIntent = new Intent(applicationContext, MainActivity.class);
        incognitoTabIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        incognitoTabIntent.putExtra("com.seldedex.mobile.browser.intent.extra.NOTIFICATION_INCOGNITO", true);

        Intent bookmarkIntent = new Intent(applicationContext, MainActivity.class);
        bookmarkIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        bookmarkIntent.putExtra("com.seldedex.mobile.browser.intent.extra.NOTIFICATION_BOOKMARK", true);

        // Each button needs its own request code (1 to 4). PendingIntents that differ only in
        // extras count as the same one, so with a shared code FLAG_UPDATE_CURRENT would overwrite
        // the extras and every button would send the last intent. From API 31 each must say
        // whether it is mutable; nothing fills these in, so they are immutable.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        remoteView.setOnClickPendingIntent(R.id.buttonSearch, PendingIntent.getActivity(applicationContext, 1, searchIntent, flags));
        remoteView.setOnClickPendingIntent(R.id.buttonNewTab, PendingIntent.getActivity(applicationContext, 2, newTabIntent, flags));
        remoteView.setOnClickPendingIntent(R.id.buttonIncognitoTab, PendingIntent.getActivity(applicationContext, 3, incognitoTabIntent, flags));
        remoteView.setOnClickPendingIntent(R.id.buttonBookmarks, PendingIntent.getActivity(applicationContext, 4, bookmarkIntent, flags));

        builder.setContent(remoteView);
        // Ongoing, so the user cannot swipe it away.
        builder.setOngoing(true);
        builder.setSmallIcon(R.drawable.ic_stat_icon_notification);
        builder.setContentTitle(context.getString(R.string.search_option));
        builder.setContentText(context.getString(R.string.search_option));
        builder.setPriority(Notification.PRIORITY_MAX);

        // setVisibility exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(Notification.VISIBILITY_PRIVATE);
        }

        // The fixed ID 1 makes a repeated call replace the shown notification instead of adding
        // another.
        notificationManager.notify(1, builder.build());
    }
}
