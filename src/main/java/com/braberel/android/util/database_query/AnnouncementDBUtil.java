/*
 * Reads announcements from the account content provider, filtered by category and state or by
 * cluster id, and turns each returned row into an Announcement. Every method runs one query, walks
 * the cursor from its first row, and then passes the cursor to CursorUtil.closeCursor, even when
 * the query gave back null. The single-result lookup returns null when nothing matches, while the
 * list lookups return an empty list.
 */
package com.braberel.android.util.database_query;

import android.content.ContentResolver;
import android.database.Cursor;

import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.Announcement;
import com.braberel.android.util.CursorUtil;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementDBUtil {
    private AnnouncementDBUtil() { }

    /**
     * Sorting by state_timestamp ascending makes the first row the one with the earliest
     * timestamp, and only that row is turned into an Announcement.
     */
    public static Announcement getSoonestAnnouncementForStateAndCategory(final int category,
                                                                         final int state,
                                                                         final ContentResolver contentResolver) {
        final String where = "category = ? AND state = ?";
        // Both ints are bound as strings through the selection arguments, in the same order as the
        // placeholders.
        final String[] whereArgs = new String[] { String.valueOf(category), String.valueOf(state) };
        final String orderBy = "state_timestamp ASC";

        final Cursor cursor = contentResolver.query(AccountProvider.URI_ANNOUNCEMENTS, null, where, whereArgs, orderBy);

        Announcement announcement = null;
        if (cursor != null && cursor.moveToFirst()) {
            announcement = new Announcement(cursor);
        }
        CursorUtil.closeCursor(cursor);

        return announcement;
    }

    /**
     * Keeps only announcements whose state_timestamp is at or before currentTimestamp and lists
     * them newest first. With currentTimestamp 500, rows stamped 300 and 500 come back as 500 then
     * 300, and a row stamped 600 is left out.
     */
    public static List<Announcement> getReadyAnnouncementsForStateAndCategory(final int category,
                                                                              final int state,
                                                                              final long currentTimestamp,
                                                                              final ContentResolver contentResolver) {
        final String where = "category = ? AND state = ? AND state_timestamp <= ?";
        final String[] whereArgs = new String[] { String.valueOf(category),
                                                  String.valueOf(state),
                                                  String.valueOf(currentTimestamp) };
        final String orderBy = "state_timestamp DESC";

        final Cursor cursor = contentResolver.query(AccountProvider.URI_ANNOUNCEMENTS, null, where, whereArgs, orderBy);

        final List<Announcement> announcementList = new ArrayList<Announcement>();
        // moveToFirst is false for an empty result, so the do-while only runs when at least one
        // row exists, and each pass reads the row the cursor is on.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                announcementList.add(new Announcement(cursor));
            } while (cursor.moveToNext());
        }
        CursorUtil.closeCursor(cursor);

        return announcementList;
    }

    /**
     * Collects every announcement in the cluster, oldest state_timestamp first.
     */
    public static List<Announcement> getAnnouncementsFromClusterId(final long clusterId,
                                                                    final ContentResolver contentResolver) {
        final String where = "cluster_id = ?";
        final String[] whereArgs = { String.valueOf(clusterId) };
        final String orderBy = "state_timestamp ASC";

        final Cursor cursor = contentResolver.query(AccountProvider.URI_ANNOUNCEMENTS, null, where, whereArgs, orderBy);

        final List<Announcement> announcementList = new ArrayList<Announcement>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                announcementList.add(new Announcement(cursor));
            } while (cursor.moveToNext());
        }
        CursorUtil.closeCursor(cursor);

        return announcementList;
    }

    /**
     * Uses the same filter and sort as the soonest lookup but returns all matches, so on unchanged
     * data its first element is what getSoonestAnnouncementForStateAndCategory returns.
     */
    public static List<Announcement> getAnnouncementsWithStateAndCategory(final int category,
                                                                          final int state,
                                                                          final ContentResolver contentResolver) {
        final String where = "category = ? AND state = ?";
        final String[] whereArgs = new String[] { String.valueOf(category), String.valueOf(state) };
        final String orderBy = "state_timestamp ASC";

        final Cursor cursor = contentResolver.query(AccountProvider.URI_ANNOUNCEMENTS, null, where, whereArgs, orderBy);

        final List<Announcement> announcementList = new ArrayList<Announcement>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                announcementList.add(new Announcement(cursor));
            } while (cursor.moveToNext());
        }
        CursorUtil.closeCursor(cursor);

        return announcementList;
    }
}
