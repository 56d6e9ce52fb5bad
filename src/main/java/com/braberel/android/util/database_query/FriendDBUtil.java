/*
 * Fetches friends from the account content provider: from the friends table by contact key, local
 * id or phone-number sanitizing state, and from the cluster-friend and transaction-friend tables
 * by id and by their suggested and attached flags. Each method runs one query, builds Friend,
 * TransactionFriend or ClusterFriend objects from the rows, and closes the cursor through
 * CursorUtil.closeCursor before returning. Single-friend lookups return null when nothing matches.
 */
package com.braberel.android.util.database_query;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.ClusterFriend;
import com.braberel.android.database.account.Friend;
import com.braberel.android.database.account.TransactionFriend;
import com.braberel.android.util.CursorUtil;

import java.util.ArrayList;
import java.util.List;

public class FriendDBUtil {
    /**
     * Takes the first friend whose contact_key equals the given key, or returns null if none does.
     */
    public static Friend getFriendFromContactKey(final String contactKey,
                                                 final ContentResolver contentResolver) {
        final Uri uri = AccountProvider.URI_FRIENDS;
        final String selection = "contact_key = ?";
        final String[] selectionArgs = { contactKey };
        final Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);

        Friend friend = null;
        if (cursor != null && cursor.moveToFirst()) {
            friend = new Friend(cursor);
        }
        CursorUtil.closeCursor(cursor);

        return friend;
    }

    public static List<Friend> getFriendsFromContactKeys(final List<String> contactKeys,
                                                         final ContentResolver contentResolver) {
        final StringBuilder selectionBuilder = new StringBuilder();
        // Appends one " OR contact_key = ?" clause per key, so the placeholder count equals the
        // number of arguments made by toArray below. For keys a and b the selection becomes
        // "contact_key = ? OR contact_key = ?", and an empty key list leaves an empty selection
        // with no arguments.
        for(int i = 0; i < contactKeys.size(); i++) {
            selectionBuilder.append(" OR contact_key = ?");
        }
        // Drop the leading " OR " so the clauses form a valid selection
        final String selection = selectionBuilder.toString().replaceFirst(" OR ", "");
        final String[] selectionArgs = contactKeys.toArray(new String[contactKeys.size()]);
        final Cursor cursor = contentResolver.query(AccountProvider.URI_FRIENDS, null, selection, selectionArgs, null);

        final List<Friend> friendList = Friend.listFromCursor(cursor);
        CursorUtil.closeCursor(cursor);

        return friendList;
    }

    /**
     * Reads rows of the cluster-friend table for this cluster whose suggested flag is bound as
     * "1", and builds a TransactionFriend from each row, returned as a Friend.
     */
    public static List<Friend> getSuggestedFriendsForClusterId(final long clusterId,
                                                               final ContentResolver contentResolver) {
        final List<Friend> friendList = new ArrayList<Friend>();

        final Uri uri = AccountProvider.URI_CLUSTER_FRIENDS;
        final String selection = "cluster_id = ?" +
                                 " AND suggested = ?";
        final String[] selectionArgs = new String[] { String.valueOf(clusterId), "1" };
        final Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                friendList.add(new TransactionFriend(cursor));
            } while (cursor.moveToNext());
        }
        CursorUtil.closeCursor(cursor);

        return friendList;
    }

    /**
     * Returns every friend linked to the transaction, one TransactionFriend per row of the
     * transaction-friend table, or an empty list when there are none.
     */
    public static List<Friend> getFriendsForTransactionId(final long transactionId,
                                                          final ContentResolver contentResolver) {
        final List<Friend> friendList = new ArrayList<Friend>();

        final Uri uri = AccountProvider.URI_TRANSACTION_FRIENDS;
        final String selection = "transaction_id = ?";
        final String[] selectionArgs = new String[] { String.valueOf(transactionId) };
        final Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                friendList.add(new TransactionFriend(cursor));
            } while (cursor.moveToNext());
        }
        CursorUtil.closeCursor(cursor);

        return friendList;
    }

    /**
     * Returns this cluster's ClusterFriend rows whose attached flag is "1", typed as ArrayList
     * rather than List.
     */
    public static ArrayList<ClusterFriend> getAttachedFriendsForClusterId(final long clusterId,
                                                                          final ContentResolver contentResolver) {
        final String selection = "cluster_id = ?" +
                                 " AND attached = ?";
        final String[] selectionArgs = new String[] { String.valueOf(clusterId), "1" };
        final Cursor cursor = contentResolver.query(AccountProvider.URI_CLUSTER_FRIENDS,
                null, selection, selectionArgs, null);

        final ArrayList<ClusterFriend> clusterFriendList = new ArrayList<ClusterFriend>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                clusterFriendList.add(new ClusterFriend(cursor));
            } while (cursor.moveToNext());
        }
        CursorUtil.closeCursor(cursor);

        return clusterFriendList;
    }

    /**
     * Narrows the attached query further: suggested and attached must both be "1", bound in the
     * order the three placeholders appear.
     */
    public static List<ClusterFriend> getAttachedSuggestedFriendsForClusterId(final long clusterId,
                                                                              final ContentResolver contentResolver) {
        final String where = "cluster_id = ?" +
                             " AND suggested = ?" +
                             " AND attached = ?";
        final String[] whereArgs = new String[] { String.valueOf(clusterId), "1", "1" };

        final Cursor cursor = contentResolver.query(AccountProvider.URI_CLUSTER_FRIENDS, null, where, whereArgs, null);
        final List<ClusterFriend> clusterFriendList = new ArrayList<ClusterFriend>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                clusterFriendList.add(new ClusterFriend(cursor));
            } while (cursor.moveToNext());
        }
        CursorUtil.closeCursor(cursor);

        return clusterFriendList;
    }

    public static List<Friend> getSanitizedDatabaseFriendsWithoutContactKeys(final ContentResolver contentResolver) {
        // Selects friends that have a sanatized_phone_number but no contact key, and passes no
        // arguments because the selection has no placeholders.
        final String selection = "sanatized_phone_number NOT NULL" +
                                 " AND contact_key IS NULL";
        final Cursor cursor = contentResolver.query(AccountProvider.URI_FRIENDS, null, selection, null, null);

        final List<Friend> friendList = Friend.listFromCursor(cursor);
        CursorUtil.closeCursor(cursor);

        return friendList;
    }

    /**
     * Matches on local_id rather than _id, returning null when no friend has it.
     */
    public static Friend getFriendFromLocalId(final long localFriendId,
                                              final ContentResolver contentResolver) {
        final Uri uri = AccountProvider.URI_FRIENDS;
        final String selection = "local_id = ?";
        final String[] selectionArgs = new String[] { String.valueOf(localFriendId) };
        final Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);

        Friend friend = null;
        if (cursor != null && cursor.moveToFirst()) {
            friend = new Friend(cursor);
        }
        CursorUtil.closeCursor(cursor);

        return friend;
    }

    public static List<Friend> getUnsanitizedFriendsWithErrorLessThan(final int count,
                                                                      final ContentResolver contentResolver) {
        // Selects friends that have no sanatized_phone_number yet and whose
        // sanatize_attempt_error_count is below count. With count 3, rows with 0, 1 or 2 errors
        // are returned and rows with 3 or more are left out.
        final String selection = "sanatized_phone_number IS NULL" +
                                 " AND sanatize_attempt_error_count < ?";
        final String[] selectionArgs = new String[] { String.valueOf(count) };

        final Cursor cursor = contentResolver.query(AccountProvider.URI_FRIENDS, null, selection, selectionArgs, null);
        final List<Friend> friendList = Friend.listFromCursor(cursor);
        CursorUtil.closeCursor(cursor);

        return friendList;
    }
}
