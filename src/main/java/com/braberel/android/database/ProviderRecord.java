/*
 * Pairs the three write operations with accessors for ContentValues and for a where clause with
 * its arguments.
 */
package com.braberel.android.database;

import android.content.ContentValues;

public interface ProviderRecord extends WriteToContentResolver {
    ContentValues getContentValues();
    String getWhere();
    String[] getWhereArgs();
}
