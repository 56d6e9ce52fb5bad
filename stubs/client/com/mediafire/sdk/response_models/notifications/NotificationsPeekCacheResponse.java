/*
 * Stand-in for the maker's server SDK (com.mediafire.sdk), written from the app's callers only.
 */
package com.mediafire.sdk.response_models.notifications;

import com.mediafire.sdk.response_models.ApiResponse;

public class NotificationsPeekCacheResponse extends ApiResponse {
    private int num_unread;
    private int num_total;

    public int getNumUnread() {
        return num_unread;
    }

    public int getNumTotal() {
        return num_total;
    }
}
