/*
 * Builds and posts a notification suggesting that a photo cluster be shared with a list of
 * friends, and cancels it again. notify takes the title, subtitle, photo count, timestamp and
 * contact names from its arguments. It then passes one builder through four setup helpers in turn:
 * collapsed text, drawer metadata, an inbox-style expanded view and a view action. The finished
 * notification goes to the private notify overload under a class-name tag and id 0, which cancel
 * also uses, so each new post replaces the previous one.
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
import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.Friend;
import com.braberel.android.database.account.Media;
import com.braberel.android.ui.activity.LaunchActivity;

import java.util.ArrayList;
import java.util.List;

public class ShareNewPhotosNotification {

    private static final String NOTIFICATION_TAG
            = ShareNewPhotosNotification.class.getName();

    public static void notify(final Context context, final Cluster cluster,
                              final List<Media> media, final List<Friend> contacts) {
        final Resources res = context.getResources();
        String title = cluster.getTitle();
        String subtitle = cluster.getSubtitle();
        // The photo count comes from the size of the media list; the media items are not otherwise
        // used here.
        int numberOfPhotos = media.size();
        long timeMillisForCard = cluster.getAverageDate();

        // Only each friend's full name is kept, in list order; an empty contacts list gives an
        // expanded view with no lines.
        List<String> suggestedContacts = new ArrayList<String>();
        for (Friend contact : contacts) {
            suggestedContacts.add(contact.getFullName());
        }

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // build notification drawer (collapsed) version
        setupNotificationDefaults(res, builder, numberOfPhotos, subtitle);

        // build notification drawer (expanded) additional data
        setupNotificationDrawerView(res, builder, numberOfPhotos, timeMillisForCard);
        setupNotificationDrawerViewInboxStyle(res, builder, title, subtitle, suggestedContacts);
        setupNotificationActions(context, res, builder, cluster);

        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);

        notify(context, builder.build());
    }

    private static void setupNotificationDefaults(final Resources res,
                                                  final NotificationCompat.Builder builder,
                                                  final int numberOfPhotos,
                                                  final String subtitle) {
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setColor(res.getColor(R.color.pool_blue));

        builder.setContentTitle(res.getString(R.string.share_new_photos_content_title_collapsed));
        // The collapsed body fills the string resource's format arguments with the photo count
        // first and the cluster subtitle second; for example, 3 and the subtitle are substituted
        // in that order.
        builder.setContentText(res.getString(R.string.share_new_photos_content_text_collapsed,
                numberOfPhotos, subtitle));
    }


    private static void setupNotificationDrawerView(final Resources res,
                                                    final NotificationCompat.Builder builder,
                                                    final int numberOfPhotos,
                                                    final long timeMillisForCard) {
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // The timestamp shown is the cluster's average date, not the time of posting.
        builder.setWhen(timeMillisForCard);
        // The number shows the photo count on the notification, for example 5 for a five-item
        // media list.
        builder.setNumber(numberOfPhotos);
    }

    private static void setupNotificationDrawerViewInboxStyle(
            final Resources res, final NotificationCompat.Builder builder,
            final String title, final String subtitle,
            final List<String> suggestedContacts) {

            final NotificationCompat.InboxStyle style
                    = new NotificationCompat.InboxStyle();
            style.setBigContentTitle(title);
            // Adds one inbox line per suggested contact, in the order received.
            for (String suggestionLine : suggestedContacts) {
                style.addLine(suggestionLine);
            }
            // The summary text under the expanded list repeats the subtitle.
            style.setSummaryText(subtitle);
            builder.setStyle(style);

    }

    private static void setupNotificationActions(final Context context,
                                                 final Resources res,
                                                 final NotificationCompat.Builder builder,
                                                 final Cluster cluster) {
        // build the actions
        final Intent startActivityIntent = LaunchActivity
                .newIntentForCluster(context, cluster);
        // With request code 0 and no flags, Android reuses an existing matching PendingIntent
        // instead of creating a new one.
        final PendingIntent editIntent = PendingIntent
                .getActivity(context, 0, startActivityIntent, 0);

        builder.addAction(R.drawable.send, res.getString(R.string.share_new_photos_action_view), editIntent);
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
        // This matches the tag and id of the private notify, so it removes exactly the
        // notification posted there.
        nm.cancel(NOTIFICATION_TAG, 0);
    }
}
