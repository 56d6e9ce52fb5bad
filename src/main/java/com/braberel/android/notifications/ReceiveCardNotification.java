/*
 * Shows and cancels one notification announcing received photos. Its body and expanded text are
 * the caller's location description, and tapping it opens LaunchActivity. The public notify
 * assembles the builder and passes the result to the private notify overload, which posts it under
 * a class-name tag and id 0. cancel removes it using that same tag and id, so the two must stay in
 * step.
 */
package com.braberel.android.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;

import com.braberel.android.R;
import com.braberel.android.ui.activity.LaunchActivity;

public class ReceiveCardNotification {

    private static final String NOTIFICATION_TAG
            = ReceiveCardNotification.class.getName();

    public static void notify(final Context context, final String locationDescription) {
        final Resources res = context.getResources();

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setAutoCancel(true);
        // DEFAULT_ALL requests the default sound, vibration and lights when the notification is
        // posted.
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setColor(res.getColor(R.color.pool_blue));
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // The timestamp shown is the time of this call.
        builder.setWhen(System.currentTimeMillis());

        builder.setContentTitle("Pool photos received");
        builder.setContentText(locationDescription);

        final NotificationCompat.BigTextStyle style = new NotificationCompat
                .BigTextStyle();
        style.bigText(locationDescription);
        builder.setStyle(style);

        final Intent startApplicationIntent = LaunchActivity
                .newIntentForReceivedNotification(context);
        // With request code 0 and no flags, Android reuses an existing matching PendingIntent.
        final PendingIntent startApplicationPendingIntent = PendingIntent
                .getActivity(context, 0, startApplicationIntent, 0);

        builder.setContentIntent(startApplicationPendingIntent);
        builder.setAutoCancel(true);

        notify(context, builder.build());
    }

    private static void notify(final Context context,
                               final Notification notification) {
        final NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFICATION_TAG, 0, notification);
    }

    /** Cancel the notification */
    public static void cancel(final Context context) {
        final NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // This uses the same tag and id as the private notify, so only that notification is
        // removed.
        nm.cancel(NOTIFICATION_TAG, 0);
    }
}
