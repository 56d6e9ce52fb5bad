/*
 * Represents one transaction row whose flags are stored as 0/1 ints and whose direction, type and
 * status are stored as enum constant names, decoded by the getters with a fallback default. An
 * instance is made in one of three ways: through Builder for a new record, from a Cursor
 * positioned on a query row, or from a Parcel through CREATOR. getContentValues turns the fields
 * back into column values. writeToParcel and the Parcel constructor must handle the fields in the
 * same order, each after the superclass's data.
 */
package com.braberel.android.database.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.braberel.android.util.BuilderPattern;

public class Transaction extends AccountRecord implements AccountDatabase.TransactionColumns {

    /**
     * The four flag fields hold 0 or 1 and the three string fields below hold enum names, in the
     * same form getContentValues writes them; the getters decode them on every call.
     */
    private String folderKey;
    private int folderShared;
    private int messageSent;
    private int read;
    private int dismissed;
    /**
     * These four are final and have no setters, so they keep the value given at construction.
     */
    private final long shareDate;
    private final String shareDirection;
    private final String shareType;
    private String transactionStatus;
    private final long clusterId;

    /**
     * Collects values for a new record: the constructor's four arguments are required, and every
     * other field stays null or 0 (false) unless its setter is called, e.g. new Builder(c, d, dir,
     * type).read(true).build().
     */
    public static class Builder implements BuilderPattern<Transaction> {

        private String folderKey;
        private int folderShared;
        private int messageSent;
        private int read;
        public int dismissed;
        private String transactionStatus;

        private final long clusterId;
        private final long shareDate;
        private final String shareDirection;
        private final String shareType;

        /**
         * shareDirection and shareType must be non-null because name() is called on them at once,
         * so a null argument throws NullPointerException.
         */
        public Builder(long clusterId, long shareDate, ShareDirection shareDirection, ShareType shareType) {
            this.clusterId = clusterId;
            this.shareDate = shareDate;
            this.shareDirection = shareDirection.name();
            this.shareType = shareType.name();
        }

        public Builder folderKey(String folderKey) {
            this.folderKey = folderKey;
            return this;
        }

        public Builder folderShared(boolean folderShared) {
            this.folderShared = folderShared ? 1 : 0;
            return this;
        }

        public Builder messageSent(boolean messageSent) {
            this.messageSent = messageSent ? 1 : 0;
            return this;
        }

        public Builder read(boolean read) {
            this.read = read ? 1 : 0;
            return this;
        }

        public Builder dismissed(boolean dismissed) {
            this.dismissed = dismissed ? 1 : 0;
            return this;
        }

        /**
         * If this is never called, transactionStatus stays null, which getContentValues writes as
         * null and getTransactionStatus reads as NEW.
         */
        public Builder transactionStatus(TransactionStatus transactionStatus) {
            this.transactionStatus = transactionStatus.name();
            return this;
        }

        @Override
        public Transaction build() {
            return new Transaction(this);
        }

    }

    /**
     * Copies each builder value across; no arguments are passed to the superclass, so
     * AccountRecord's no-argument constructor runs implicitly.
     */
    private Transaction(Builder builder) {
        folderKey = builder.folderKey;
        folderShared = builder.folderShared;
        messageSent = builder.messageSent;
        read = builder.read;
        dismissed = builder.dismissed;
        shareDate = builder.shareDate;
        shareDirection = builder.shareDirection;
        shareType = builder.shareType;
        transactionStatus = builder.transactionStatus;
        clusterId = builder.clusterId;
    }

    /**
     * The superclass reads its own columns first. getColumnIndex returns -1 for a column missing
     * from the projection, and that field then takes a default: null for strings, 0 for flags and
     * shareDate, -1 for clusterId. For example, a query that selects only read and cluster_id
     * gives isMessageSent() false and getShareType() PENDING.
     */
    public Transaction(Cursor cursor) {
        super(cursor);

        final int folderKeyCol = cursor.getColumnIndex("folder_key");
        final int folderSharedCol = cursor.getColumnIndex("folder_shared");
        final int messageSentCol = cursor.getColumnIndex("message_sent");
        final int readCol = cursor.getColumnIndex("read");
        final int dismissedCol = cursor.getColumnIndex("dismissed");
        final int shareDateCol = cursor.getColumnIndex("share_date");
        final int shareDirectionCol = cursor.getColumnIndex("share_direction");
        final int shareTypeCol = cursor.getColumnIndex("share_type");
        final int transactionStatusCol = cursor.getColumnIndex("transaction_status");
        final int clusterIdCol = cursor.getColumnIndex("cluster_id");

        folderKey = folderKeyCol == -1 ? null : cursor.getString(folderKeyCol);
        folderShared = folderSharedCol == -1 ? 0 : cursor.getInt(folderSharedCol);
        messageSent = messageSentCol == -1 ? 0 : cursor.getInt(messageSentCol);
        read = readCol == -1 ? 0 : cursor.getInt(readCol);
        dismissed = dismissedCol == -1 ? 0 : cursor.getInt(dismissedCol);
        shareDate = shareDateCol == -1 ? 0 : cursor.getLong(shareDateCol);
        shareDirection = shareDirectionCol == -1 ? null : cursor.getString(shareDirectionCol);
        shareType = shareTypeCol == -1 ? null : cursor.getString(shareTypeCol);
        transactionStatus = transactionStatusCol == -1 ? null : cursor.getString(transactionStatusCol);
        clusterId = clusterIdCol == -1 ? -1 : cursor.getLong(clusterIdCol);

    }

    /**
     * Puts only this class's ten columns, with no superclass values added here; null strings such
     * as an unset transactionStatus are put as null.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put("folder_key", folderKey);
        values.put("folder_shared", folderShared);
        values.put("message_sent", messageSent);
        values.put("read", read);
        values.put("dismissed", dismissed);
        values.put("share_date", shareDate);
        values.put("share_direction", shareDirection);
        values.put("share_type", shareType);
        values.put("transaction_status", transactionStatus);
        values.put("cluster_id", clusterId);

        return values;
    }

    @Override
    public String getFolderKey() {
        return folderKey;
    }

    @Override
    public void setFolderKey(String folderKey) {
        this.folderKey = folderKey;
    }

    /**
     * Decoding is by == 1, so any stored value other than 1, such as 2, reads as false; the same
     * holds for the other three flags.
     */
    @Override
    public boolean isFolderShared() {
        return folderShared == 1;
    }

    @Override
    public void setFolderShared(boolean folderShared) {
        this.folderShared = folderShared ? 1 : 0;
    }

    @Override
    public boolean isMessageSent() {
        return messageSent == 1;
    }

    @Override
    public void setMessageSent(boolean messageSent) {
        this.messageSent = messageSent ? 1 : 0;
    }

    @Override
    public boolean isRead() {
        return read == 1;
    }

    @Override
    public void setRead(boolean read) {
        this.read = read ? 1 : 0;
    }

    @Override
    public boolean isDismissed() {
        return dismissed == 1;
    }

    @Override
    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed ? 1 : 0;
    }

    @Override
    public long getShareDate() {
        return shareDate;
    }

    /**
     * A null or unrecognized stored name, as with a cursor that lacks share_direction, falls back
     * to OUTGOING.
     */
    @Override
    public ShareDirection getShareDirection() {
        return ShareDirection.fromString(shareDirection, ShareDirection.OUTGOING);
    }

    @Override
    public ShareType getShareType() {
        // A null or unknown stored name gives PENDING.
        return ShareType.fromString(shareType, ShareType.PENDING);
    }

    @Override
    public TransactionStatus getTransactionStatus() {
        return TransactionStatus.fromString(transactionStatus, TransactionStatus.NEW);
    }

    @Override
    public void setTransactionStatus(TransactionStatus transactionStatus) {
        // transactionStatus must be non-null, since name() is called on it.
        this.transactionStatus = transactionStatus.name();
    }

    @Override
    public long getClusterId() {
        return clusterId;
    }

    /**
     * Reads the superclass data first, then the fields in exactly the order writeToParcel writes
     * them; any added field must go at the same position in both methods.
     */
    private Transaction(Parcel parcel) {
        super(parcel);
        folderKey = parcel.readString();
        folderShared = parcel.readInt();
        messageSent = parcel.readInt();
        read = parcel.readInt();
        dismissed = parcel.readInt();
        shareDate = parcel.readLong();
        shareDirection = parcel.readString();
        shareType = parcel.readString();
        transactionStatus = parcel.readString();
        clusterId = parcel.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(folderKey);
        dest.writeInt(folderShared);
        dest.writeInt(messageSent);
        dest.writeInt(read);
        dest.writeInt(dismissed);
        dest.writeLong(shareDate);
        dest.writeString(shareDirection);
        dest.writeString(shareType);
        dest.writeString(transactionStatus);
        dest.writeLong(clusterId);
    }

    /**
     * Used by the Parcelable mechanism to rebuild instances and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<Transaction> CREATOR
            = new Parcelable.Creator<Transaction>() {

        @Override
        public Transaction createFromParcel(Parcel source) {
            return new Transaction(source);
        }

        @Override
        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };

    @Override
    public String toString() {
        // Shows the raw stored ints and names rather than decoded enums, then appends the
        // superclass's text.
        return "Transaction{"
                + "folderKey='" + folderKey + '\''
                + ", folderShared=" + folderShared
                + ", messageSent=" + messageSent
                + ", read=" + read
                + ", dismissed=" + dismissed
                + ", shareDate=" + shareDate
                + ", shareDirection='" + shareDirection + '\''
                + ", shareType='" + shareType + '\''
                + ", transactionStatus='" + transactionStatus + '\''
                + ", clusterId=" + clusterId
                + "} " + super.toString();
    }

}
