package com.braberel.android.util;

import android.database.Cursor;

/**
 * Cursor helpers.
 */
public final class CursorUtil {
    private CursorUtil() {
    }

    /**
     * Closes the cursor if it is open. A null or already closed cursor is left alone.
     */
    public static void closeCursor(final Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
