/*
 * Declares one update operation against a ContentResolver at a given Uri, returning a boolean.
 */
package com.braberel.android.database;

import android.content.ContentResolver;
import android.net.Uri;

public interface UpdateSync {
    boolean updateSync(ContentResolver resolver, Uri uri);
}
