package com.braberel.android.api_custom.data_models;

import java.util.List;

/**
 * A notification of /notifications/get_cache.php. The timestamp is in epoch seconds; message
 * holds the sender's JSON message (see MessageTemplate).
 */
public class MediaFireNotification {
    private String actor;
    private long timestamp;
    private List<String> resource;
    private String broadcast_class;
    private String message;
    private String message_template;

    public String getActor() {
        return actor;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public List<String> getResource() {
        return resource;
    }

    public String getBroadcastClass() {
        return broadcast_class;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageTemplate() {
        return message_template;
    }
}
