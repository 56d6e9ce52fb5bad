/*
 * Declares one delete operation against a ContentResolver at a given Uri, returning a boolean.
 */
package com.braberel.android.database;

import android.content.ContentResolver;
import android.net.Uri;

public interface DeleteSync {
    boolean deleteSync(ContentResolver resolver, Uri uri);
}
