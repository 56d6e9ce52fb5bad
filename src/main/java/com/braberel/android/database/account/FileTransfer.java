/*
 * Holds one file-transfer row of the account database and moves it between a Cursor, ContentValues
 * and a Parcel. Rows come in through the Cursor constructor or listFromCursor, new records are
 * made through Builder, and getContentValues turns either back into column values for writing.
 * Status and type are kept as enum name strings and converted only in their getters, so the stored
 * form matches the database columns. The Parcel constructor and writeToParcel must keep the same
 * field order, after the AccountRecord part.
 */
package com.braberel.android.database.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.braberel.android.util.BuilderPattern;

import java.util.ArrayList;
import java.util.List;

public class FileTransfer extends AccountRecord implements AccountDatabase.FileTransferColumns {
  private String quickKey;
  private int transferProgress;
  private String transferStatus;
  /**
   * A transfer's type, media id and transaction id are fixed at creation; only the quick key,
   * progress and status change through setters.
   */
  private final String transferType;
  private final long mediaId;
  private final long transactionId;

  private FileTransfer(final Builder builder) {
    this.quickKey = builder.quickKey;
    this.transferProgress = builder.transferProgress;
    this.transferStatus = builder.transferStatus;
    this.transferType = builder.transferType;
    this.mediaId = builder.mediaId;
    this.transactionId = builder.transactionId;
  }

  /**
   * getColumnIndex yields -1 when the projection lacks a column, so a partial query still builds
   * an object: strings become null, progress 0, and both ids -1.
   */
  public FileTransfer(final Cursor cursor) {
    super(cursor);

    final int idxQuickKey = cursor.getColumnIndex("quick_key");
    final int idxTransferProgress = cursor.getColumnIndex("transfer_progress");
    final int idxTransferStatus = cursor.getColumnIndex("transfer_status");
    final int idxTransferType = cursor.getColumnIndex("transfer_type");
    final int idxImageId = cursor.getColumnIndex("media_id");
    final int idxTransactionId = cursor.getColumnIndex("transaction_id");

    this.quickKey = idxQuickKey == -1 ? null : cursor.getString(idxQuickKey);
    this.transferProgress = idxTransferProgress == -1 ? 0 : cursor.getInt(idxTransferProgress);
    this.transferStatus = idxTransferStatus == -1 ? null : cursor.getString(idxTransferStatus);
    this.transferType = idxTransferType == -1 ? null : cursor.getString(idxTransferType);
    this.mediaId = idxImageId == -1 ? -1 : cursor.getLong(idxImageId);
    this.transactionId = idxTransactionId == -1 ? -1 : cursor.getLong(idxTransactionId);
  }

  @Override
  public ContentValues getContentValues() {
    final ContentValues cv = new ContentValues();

    cv.put("quick_key", this.quickKey);
    cv.put("transfer_progress", this.transferProgress);
    cv.put("transfer_status", this.transferStatus);
    cv.put("transfer_type", this.transferType);
    cv.put("media_id", this.mediaId);
    cv.put("transaction_id", this.transactionId);

    return cv;
  }

  @Override
  public String getQuickKey() {
    return this.quickKey;
  }

  @Override
  public void setQuickKey(String quickKey) {
    this.quickKey = quickKey;
  }

  @Override
  public int getTransferProgress() {
    return this.transferProgress;
  }

  @Override
  public void setTransferProgress(int transferProgress) {
    this.transferProgress = transferProgress;
  }

  @Override
  public TransferStatus getTransferStatus() {
    return TransferStatus.fromString(this.transferStatus, TransferStatus.DEFAULT);
  }

  @Override
  public void setTransferStatus(TransferStatus transferStatus) {
    this.transferStatus = transferStatus.name();
  }

  @Override
  public TransferType getTransferType() {
    return TransferType.fromString(this.transferType, TransferType.UPLOAD);
  }

  @Override
  public long getMediaId() {
    return this.mediaId;
  }

  @Override
  public long getTransactionId() {
    return this.transactionId;
  }

  /**
   * Reads in exactly the order writeToParcel writes: super fields first, then key, progress,
   * status, type, media id and transaction id. Any reordering shifts every later value.
   */
  private FileTransfer(final Parcel in) {
    super(in);
    this.quickKey = in.readString();
    this.transferProgress = in.readInt();
    this.transferStatus = in.readString();
    this.transferType = in.readString();
    this.mediaId = in.readLong();
    this.transactionId = in.readLong();
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(this.quickKey);
    dest.writeInt(this.transferProgress);
    dest.writeString(this.transferStatus);
    dest.writeString(this.transferType);
    dest.writeLong(this.mediaId);
    dest.writeLong(this.transactionId);
  }

  public static final Parcelable.Creator<FileTransfer> CREATOR = new Parcelable.Creator<FileTransfer>() {
    @Override
    public FileTransfer createFromParcel(Parcel parcel) {
      return new FileTransfer(parcel);
    }

    @Override
    public FileTransfer[] newArray(int size) {
      return new FileTransfer[size];
    }
  };

  /**
   * A null or empty cursor yields an empty list. Otherwise every row from the first is read, and
   * the cursor is left past the last row and is not closed here.
   */
  public static List<FileTransfer> listFromCursor(final Cursor cursor) {
    final List<FileTransfer> fileTransfers = new ArrayList<FileTransfer>();

    if (cursor != null && cursor.moveToFirst()) {
      do {
        fileTransfers.add(new FileTransfer(cursor));
      } while (cursor.moveToNext());
    }

    return fileTransfers;
  }

  @Override
  public String toString() {
    return "FileTransfer{"
        + "quickKey='" + quickKey + '\''
        + ", transferProgress=" + transferProgress
        + ", transferStatus='" + transferStatus + '\''
        + ", transferType='" + transferType + '\''
        + ", mediaId=" + mediaId
        + ", transactionId=" + transactionId
        + "} " + super.toString();
  }

  public static class Builder implements BuilderPattern<FileTransfer> {
    private String quickKey;
    private int transferProgress;
    private String transferStatus;
    private final String transferType;
    private final long mediaId;
    private final long transactionId;

    /**
     * Type, media id and transaction id are required. quickKey and status stay null and progress
     * stays 0 unless their setters are called before build().
     */
    public Builder(final TransferType transferType, final long mediaId, final long transactionId) {
      this.transferType = transferType.name();
      this.mediaId = mediaId;
      this.transactionId = transactionId;
    }

    public Builder quickKey(final String quickKey) {
      this.quickKey = quickKey;
      return this;
    }

    public Builder transferProgress(final int transferProgress) {
      this.transferProgress = transferProgress;
      return this;
    }

    public Builder transferStatus(final TransferStatus transferStatus) {
      this.transferStatus = transferStatus.name();
      return this;
    }

    @Override
    public FileTransfer build() {
      return new FileTransfer(this);
    }
  }
}
