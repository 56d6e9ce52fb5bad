/*
 * Posts a notification for a cluster when at least one of its friends is both attached and
 * suggested, with title and text built by AnnouncementMessageHandler from the cluster's average
 * date, its metadata and those friends. notifyAction fills a builder with defaults, text, a Send
 * broadcast action and a content intent that opens LaunchActivity for the cluster, then posts it
 * under a fixed tag with the cluster id cast to int. cancel removes it using the same tag and
 * cast. detectFacesForCluster is a separate pass that runs face detection over the cluster's media
 * and writes each item's face count and processing status back through the content resolver.
 */
package com.braberel.android.notifications.announcements;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;

import com.crashlytics.android.Crashlytics;
import com.braberel.android.R;
import com.braberel.android.broadcast_receivers.SendClusterReceiver;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.ClusterFriend;
import com.braberel.android.database.account.Metadata;
import com.braberel.android.image_loading.ProcessImageItem;
import com.braberel.android.ui.activity.LaunchActivity;
import com.braberel.android.util.database_query.MetadataDBUtil;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class AnnouncementNotification {

    /**
     * Used by both notify and cancel; the tag and the int id together identify one notification,
     * so posting again for the same cluster replaces the earlier one.
     */
    private static final String NOTIFICATION_TAG = "com.braberel.android.notifications.CreatedCardNotification";

    public static void notify(Context context, Cluster cluster, List<Metadata> metadataList,
                              List<ClusterFriend> clusterFriendList) {
        // Only friends flagged both attached and suggested count; if none qualify, no message is
        // built and nothing is posted.
        List<ClusterFriend> attachedSuggestedFriends = new ArrayList<>();
        for(ClusterFriend clusterFriend : clusterFriendList) {
            if(clusterFriend.isAttached() && clusterFriend.isSuggested()) {
                attachedSuggestedFriends.add(clusterFriend);
            }
        }

        if(!attachedSuggestedFriends.isEmpty()) {
            AnnouncementMessageHandler announcementMessageHandler = new AnnouncementMessageHandler(
                    cluster.getAverageDate(), context.getResources());
            AnnouncementMessageHandler.AnnouncementMessage announcementMessage = announcementMessageHandler.getMessageForMetadataAndFriends(metadataList,
                    attachedSuggestedFriends);

            // The long cluster id is narrowed to int, keeping its low 32 bits. That value serves
            // as both notification id and PendingIntent request code, and cancel applies the same
            // cast so it reaches this notification.
            notifyAction(context, (int) cluster.getId(), cluster, announcementMessage.getTitle(), announcementMessage.getMessage());
        }
    }

    private static void notifyAction(Context context, int id, Cluster cluster, String title,
                                     String message) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        applyNotificationDefaults(context, builder);
        applyNotificationText(builder, title, message);

        Intent intent = SendClusterReceiver.newIntent(context, cluster);
        // Using the cluster id as request code keeps each cluster's PendingIntent distinct, and
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching one so a re-post carries
        // the current cluster.
        PendingIntent sendClusterPendingIntent = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(R.drawable.send, "Send", sendClusterPendingIntent);

        Intent startApplicationIntent = LaunchActivity.newIntentForCluster(context, cluster);
        // Sharing the request code with the broadcast PendingIntent does not clash, because
        // getBroadcast and getActivity create different kinds of PendingIntent.
        PendingIntent startApplicationPendingIntent = PendingIntent.getActivity(context, id, startApplicationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(startApplicationPendingIntent);

        notify(context, id, builder.build());
    }

    private static void applyNotificationDefaults(Context context, NotificationCompat.Builder builder) {
        Resources res = context.getResources();
        // Auto-cancel dismisses the notification once the user taps its content.
        builder.setAutoCancel(true);
        // Every default bit, so sound, vibration and lights are all enabled.
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setSmallIcon(R.drawable.notification_icon);
        builder.setColor(res.getColor(R.color.pool_blue));
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        builder.setWhen(System.currentTimeMillis());
    }

    private static void applyNotificationText(NotificationCompat.Builder builder, String title, String message) {
        builder.setContentTitle(title);
        builder.setContentText(message);
        // The collapsed view shows the content text, while BigTextStyle lets the expanded view
        // show the whole message.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(message);
        builder.setStyle(style);
    }

    private static void notify(final Context context, int clusterId, final Notification notification) {
        final NotificationManager nm = (NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFICATION_TAG, clusterId, notification);
    }

    public static void cancel(final Context context, long clusterId) {
        final NotificationManager nm = (NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_TAG, (int) clusterId);
    }

    /**
     * Loads every metadata row of the cluster, runs a face detector over the items that still need
     * processing, and stores each outcome immediately, one row at a time. The detector is built
     * only to count faces: it finds all faces, not just the prominent one, and does no
     * classification, landmarks or tracking.
     */
    public static void detectFacesForCluster(Context context, long clusterId) {
        List<Metadata> metadataList = MetadataDBUtil.getMetadataForClusterId(clusterId,
                context.getContentResolver());

        FaceDetector faceDetector = new FaceDetector.Builder(context)
                .setProminentFaceOnly(false)
                .setClassificationType(FaceDetector.NO_CLASSIFICATIONS)
                .setLandmarkType(FaceDetector.NO_LANDMARKS)
                .setTrackingEnabled(false)
                .build();

        for(Metadata metadata : metadataList) {
            if(metadata != null) {
                // Items already finished, or whose file was missing, are skipped. Any other
                // status, including an earlier out-of-memory or detector error, is processed
                // again.
                if (metadata.getProcessingStatus() != Metadata.PROCESSING_FINISHED
                        && metadata.getProcessingStatus() != Metadata.PROCESSING_ERROR_FILE_NOT_FOUND) {
                    // When the detector is not operational, each pending item is marked with that
                    // error and skipped rather than ending the loop.
                    if (!faceDetector.isOperational()) {
                        metadata.setProcessingStatus(Metadata.PROCESSING_ERROR_DETECTOR_UNOPERATIONAL);
                        metadata.updateSync(context.getContentResolver(), AccountProvider.URI_METADATA);
                        continue;
                    }

                    Bitmap bitmap;
                    try {
                        bitmap = ProcessImageItem.getBitmapForFacialDetection(metadata.
                                getPathToMedia());
                    } catch (FileNotFoundException e) {
                        metadata.setProcessingStatus(Metadata.PROCESSING_ERROR_FILE_NOT_FOUND);
                        metadata.updateSync(context.getContentResolver(), AccountProvider.URI_METADATA);
                        continue;
                    }

                    // A null bitmap is recorded as out of memory, the same status as an
                    // OutOfMemoryError during detection.
                    if(bitmap == null) {
                        metadata.setProcessingStatus(Metadata.PROCESSING_ERROR_OUT_OF_MEMORY);
                        metadata.updateSync(context.getContentResolver(), AccountProvider.URI_METADATA);
                        continue;
                    }

                    Frame frame = new Frame.Builder().setBitmap(bitmap).build();
                    SparseArray<Face> faces;

                    try {
                        faces = faceDetector.detect(frame);
                    } catch (OutOfMemoryError error) {
                        Crashlytics.logException(error);
                        metadata.setProcessingStatus(Metadata.PROCESSING_ERROR_OUT_OF_MEMORY);
                        metadata.updateSync(context.getContentResolver(), AccountProvider.URI_METADATA);
                        continue;
                    }

                    // Only the number of detected faces is kept; the Face objects themselves are
                    // dropped.
                    metadata.setFaceCount(faces.size());
                    metadata.setProcessingStatus(Metadata.PROCESSING_FINISHED);
                    metadata.updateSync(context.getContentResolver(), AccountProvider.URI_METADATA);
                }
            }
        }
        faceDetector.release();
    }
}
