/*
 * Posts a single auto-cancelling notification that opens InviteContactsActivity when tapped,
 * taking its title and body from string resources. notify builds the notification through
 * buildNotification and hands it to the system NotificationManager under a fixed tag and id.
 */
package com.braberel.android.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.braberel.android.R;
import com.braberel.android.ui.activity.InviteContactsActivity;

/**
 * Show an alert to invite friends.
 *
 * This can be used at any point with application context.
 */
public class InviteFriendsNotification {

    /**
     * This tag is paired with id 0 on every post, so a later call replaces the earlier
     * notification rather than adding a second one.
     */
    private static final String NOTIFICATION_TAG
            = InviteFriendsNotification.class.getName();

    private InviteFriendsNotification() {
    }

    public static void notify(Context context) {
        String title = context.getString(R.string.invite_friends_title);
        String message = context.getString(R.string.invite_friends_message);
        final NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        final Notification notification = buildNotification(context, title, message);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(NOTIFICATION_TAG, 0, notification);
    }

    private static Notification buildNotification(Context context, String title, String message) {
        Intent intent = InviteContactsActivity.newIntent(context);
        // With request code 0 and no flags, Android reuses a matching PendingIntent if one already
        // exists instead of creating a new one.
        PendingIntent startIntent = PendingIntent.getActivity(context, 0, intent, 0);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setContentTitle(title);
        builder.setContentText(message);
        // BigTextStyle repeats the message so the expanded view shows the whole text rather than a
        // one-line truncation.
        builder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(message));
        builder.setColor(context.getResources().getColor(R.color.pool_blue));
        builder.setContentIntent(startIntent);
        builder.setAutoCancel(true);
        return builder.build();
    }
}
