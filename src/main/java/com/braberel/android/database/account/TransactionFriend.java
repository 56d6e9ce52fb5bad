/*
 * Links one transaction id to one friend id as a row, layered on Friend. An instance is built
 * directly from the two ids, from a Cursor, or from a Parcel through CREATOR. getContentValues and
 * writeToParcel carry only these two ids beyond what the superclass handles.
 */
package com.braberel.android.database.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class TransactionFriend extends Friend implements AccountDatabase.TransactionFriendColumns {

    private final long transactionId;
    private final long friendId;

    /**
     * No superclass arguments are passed, so Friend's no-argument constructor runs and only the
     * two ids are set.
     */
    public TransactionFriend(long transactionId, long friendId) {
        this.transactionId = transactionId;
        this.friendId = friendId;
    }

    /**
     * An id whose column is missing from the cursor's projection is set to -1.
     */
    public TransactionFriend(Cursor cursor) {
        super(cursor);

        final int transactionIdCol = cursor.getColumnIndex("transaction_id");
        final int friendIdCol = cursor.getColumnIndex("friend_id");

        transactionId = transactionIdCol == -1 ? -1 : cursor.getLong(transactionIdCol);
        friendId = friendIdCol == -1 ? -1 : cursor.getLong(friendIdCol);
    }

    @Override
    public long getTransactionId() {
        return transactionId;
    }

    @Override
    public long getFriendId() {
        return friendId;
    }

    /**
     * Writes just the two link columns, with no Friend columns.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put("transaction_id", transactionId);
        values.put("friend_id", friendId);

        return values;
    }

    /**
     * Reads the superclass data first, then the two ids in the order writeToParcel writes them.
     */
    private TransactionFriend(Parcel parcel) {
        super(parcel);
        transactionId = parcel.readLong();
        friendId = parcel.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(transactionId);
        dest.writeLong(friendId);
    }

    public static final Parcelable.Creator<TransactionFriend> CREATOR
            = new Parcelable.Creator<TransactionFriend>() {

        @Override
        public TransactionFriend createFromParcel(Parcel source) {
            return new TransactionFriend(source);
        }

        @Override
        public TransactionFriend[] newArray(int size) {
            return new TransactionFriend[size];
        }
    };

    @Override
    public String toString() {
        return "TransactionFriend{"
                + "transactionId=" + transactionId
                + ", friendId=" + friendId
                + "} " + super.toString();
    }

}
