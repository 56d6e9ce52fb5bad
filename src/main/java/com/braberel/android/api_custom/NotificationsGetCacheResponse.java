package com.braberel.android.api_custom;

import com.braberel.android.api_custom.data_models.MediaFireNotification;
import com.mediafire.sdk.response_models.ApiResponse;

import java.util.List;

/**
 * Reply of /notifications/get_cache.php.
 */
public class NotificationsGetCacheResponse extends ApiResponse {
    private int num_older;
    private List<MediaFireNotification> notifications;

    public int getNumOlder() {
        return num_older;
    }

    public List<MediaFireNotification> getNotifications() {
        return notifications;
    }
}
