/*
 * Queries the clusters table of the account content provider: by id, by a padded time window, for
 * all ids, for outgoing suggested or pending shares, for clusters lacking a title, and for the
 * most recent incoming share. Each method builds a selection with placeholders, runs one query,
 * converts the rows into Cluster objects or ids, and hands the cursor to CursorUtil.closeCursor
 * before returning. Share direction and share type are matched by the names of their enum
 * constants.
 */
package com.braberel.android.util.database_query;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.ShareDirection;
import com.braberel.android.database.account.ShareType;
import com.braberel.android.util.CursorUtil;

import java.util.ArrayList;
import java.util.List;

public class ClusterDBUtil {
    /**
     * Returns null when no row has this _id.
     */
    public static Cluster getClusterFromId(final long id,
                                           final ContentResolver contentResolver) {
        final Uri uri = AccountProvider.URI_CLUSTERS;
        final String selection = "_id = ?";
        final String[] selectionArgs = { String.valueOf(id) };
        final Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);

        Cluster cluster = null;
        if (cursor != null && cursor.moveToFirst()) {
            cluster = new Cluster(cursor);
        }
        CursorUtil.closeCursor(cursor);

        return cluster;
    }

    public static List<Cluster> getClustersThatContainsTimestampWithPadding(final long timestamp,
                                                                            final long padding,
                                                                            final ContentResolver contentResolver) {
        String.valueOf(timestamp);
        // Matches clusters whose date range overlaps [timestamp - padding, timestamp + padding]
        final String where = "? >= start_date AND ? <= end_date";
        // Arguments follow placeholder order: timestamp + padding is compared against start_date
        // and timestamp - padding against end_date. For timestamp 1000 and padding 100, a cluster
        // running from 1050 to 1200 qualifies (1100 >= 1050 and 900 <= 1200), while one ending at
        // 890 does not.
        final String[] whereArgs = new String[] { String.valueOf(timestamp + padding),
                                                  String.valueOf(timestamp - padding) };
        final String orderBy = "start_date ASC";

        final Cursor cursor = contentResolver.query(AccountProvider.URI_CLUSTERS, null, where, whereArgs, orderBy);

        final List<Cluster> clusterList = new ArrayList<Cluster>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                clusterList.add(new Cluster(cursor));
            } while (cursor.moveToNext());
        }
        CursorUtil.closeCursor(cursor);

        return clusterList;
    }

    public static List<Long> getAllIds(final ContentResolver contentResolver) {
        final String[] projection = {
                "_id"
        };

        // A selection of "1" is always true, so every cluster row is read.
        final String selection = "1";
        // Most recent average_date comes first, and descending _id breaks ties so rows with equal
        // dates keep a fixed order.
        final String sortBy = "average_date DESC, _id DESC";

        final Cursor cursor = contentResolver.query(AccountProvider.URI_CLUSTERS, projection, selection, null, sortBy);
        final List<Long> clusterIdList = new ArrayList<Long>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // The projection only requests _id, and a row is skipped whenever getColumnIndex
                // cannot find that column and returns -1.
                final int idColumnIndex = cursor.getColumnIndex("_id");
                if (idColumnIndex != -1) {
                    clusterIdList.add(cursor.getLong(idColumnIndex));
                }
            } while (cursor.moveToNext());
        }
        CursorUtil.closeCursor(cursor);

        return clusterIdList;
    }

    public static List<Cluster> getAllSuggestedOrPendingOutgoingClusters(final ContentResolver contentResolver) {
        final List<Cluster> clusterList = new ArrayList<Cluster>();

        final Uri uri = AccountProvider.URI_CLUSTERS;
        // The parentheses keep the OR inside the type test, so only OUTGOING clusters match, with
        // a type of either PENDING or SUGGESTED.
        final String selection = "share_direction = ? AND (share_type = ? OR share_type = ?)";
        final String[] selectionArgs = new String[] { ShareDirection.OUTGOING.name(),
                                                      ShareType.PENDING.name(),
                                                      ShareType.SUGGESTED.name() };
        final String sortBy = "average_date DESC, _id DESC";
        final Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, sortBy);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                clusterList.add(new Cluster(cursor));
            } while (cursor.moveToNext());
        }
        CursorUtil.closeCursor(cursor);

        return clusterList;
    }

    public static List<Cluster> getClustersWithoutTitles(final ContentResolver contentResolver) {
        final List<Cluster> clusterList = new ArrayList<Cluster>();
        // Treats both a NULL title and an empty string as untitled, binding the empty string as
        // the only argument.
        final String where = "title IS NULL OR title = ?";
        final String[] whereArgs = new String[] { "" };
        final Cursor cursor = contentResolver.query(AccountProvider.URI_CLUSTERS,
                null, where, whereArgs, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                clusterList.add(new Cluster(cursor));
            } while (cursor.moveToNext());
        }
        CursorUtil.closeCursor(cursor);

        return clusterList;
    }

    public static Cluster getLastReceivedCluster(final ContentResolver contentResolver) {
        final String where = "share_direction = ?";
        final String[] whereArgs = new String[] { ShareDirection.INCOMING.name() };
        // The newest share_date sorts first, so the single row read is the most recently shared
        // INCOMING cluster, or null when there is none.
        final String orderBy = "share_date DESC";

        final Cursor cursor = contentResolver.query(AccountProvider.URI_CLUSTERS, null, where, whereArgs, orderBy);

        Cluster cluster = null;
        if (cursor != null && cursor.moveToFirst()) {
            cluster = new Cluster(cursor);
        }
        CursorUtil.closeCursor(cursor);

        return cluster;
    }
}
