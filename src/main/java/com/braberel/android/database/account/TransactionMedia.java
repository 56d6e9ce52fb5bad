/*
 * Links a transaction id to a media id as a row, layered on Media, and also holds a download
 * manager id that can change after creation. Instances come from the two-id constructor, a Cursor,
 * or a Parcel through CREATOR. getContentValues writes the three ids, and writeToParcel and the
 * Parcel constructor keep them in one fixed order after the superclass's data.
 */
package com.braberel.android.database.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class TransactionMedia extends Media implements AccountDatabase.TransactionMediaColumns {

    private final long transactionId;
    private final long mediaId;
    /**
     * This is the only mutable field; -1 marks that no id is set, both after the two-id
     * constructor and when the cursor lacks the column.
     */
    private long downloadManagerId;

    public TransactionMedia(long transactionId, long mediaId) {
        this.transactionId = transactionId;
        this.mediaId = mediaId;
        downloadManagerId = -1;
    }

    /**
     * Each id whose column is missing from the projection is set to -1.
     */
    public TransactionMedia(Cursor cursor) {
        super(cursor);

        final int transactionIdCol = cursor.getColumnIndex("transaction_id");
        final int mediaIdCol = cursor.getColumnIndex("media_id");
        final int downloadManagerIdCol = cursor.getColumnIndex("download_manager_id");

        transactionId = transactionIdCol == -1 ? -1 : cursor.getLong(transactionIdCol);
        mediaId = mediaIdCol == -1 ? -1 : cursor.getLong(mediaIdCol);
        downloadManagerId = downloadManagerIdCol == -1 ? -1 : cursor.getLong(downloadManagerIdCol);
    }

    @Override
    public long getTransactionId() {
        return transactionId;
    }

    @Override
    public long getMediaId() {
        return mediaId;
    }

    @Override
    public long getDownloadManagerId() {
        return downloadManagerId;
    }

    /**
     * Any long is accepted as-is, including -1.
     */
    @Override
    public void setDownloadManagerId(long downloadManagerId) {
        this.downloadManagerId = downloadManagerId;
    }

    /**
     * Puts only the three link columns, none from Media.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put("transaction_id", transactionId);
        values.put("media_id", mediaId);
        values.put("download_manager_id", downloadManagerId);

        return values;
    }

    /**
     * Reads the superclass data first, then the three longs in exactly the order writeToParcel
     * writes them.
     */
    private TransactionMedia(Parcel parcel) {
        super(parcel);
        transactionId = parcel.readLong();
        mediaId = parcel.readLong();
        downloadManagerId = parcel.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(transactionId);
        dest.writeLong(mediaId);
        dest.writeLong(downloadManagerId);
    }

    public static final Parcelable.Creator<TransactionMedia> CREATOR
            = new Parcelable.Creator<TransactionMedia>() {

        @Override
        public TransactionMedia createFromParcel(Parcel source) {
            return new TransactionMedia(source);
        }

        @Override
        public TransactionMedia[] newArray(int size) {
            return new TransactionMedia[size];
        }
    };

    @Override
    public String toString() {
        // Prints the three ids, then appends the superclass's text.
        return "TransactionMedia{"
                + "transactionId=" + transactionId
                + ", mediaId=" + mediaId
                + ", downloadManagerId=" + downloadManagerId
                + "} " + super.toString();
    }

}
