/*
 * Copies one row of a DownloadManager query cursor into an immutable value that can travel through
 * a Parcel. The cursor constructor looks up each DownloadManager column by name and uses a fixed
 * default when the column is absent. The parcel constructor and writeToParcel move the same
 * thirteen fields in one fixed order, with URIs carried as strings and rebuilt by parseUri.
 */
package com.braberel.android.database.external;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class DownloadManagerItem implements Parcelable {

    /**
     * The fields have package access, so classes in this package can read them without the
     * getters.
     */
    final long id;
    final long bytesDownloadedSoFar;
    final String description;
    final long lastModifiedTimestamp;
    final String localFilename;
    final Uri localUri;
    final String mediaType;
    final Uri mediaProviderUri;
    final int reason;
    final int status;
    final String title;
    final long totalSizeBytes;
    final Uri uri;

    /**
     * Each index is looked up once by name. getColumnIndex returns -1 when the projection lacks
     * the column, and that -1 selects every default below.
     */
    public DownloadManagerItem(final Cursor cursor) {
        final int idColumn = cursor.getColumnIndex(DownloadManager.COLUMN_ID);
        final int bytesDownloadedSoFarColumn =
                cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
        final int descriptionColumn =
                cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION);
        final int lastModifiedTimestampColumn =
                cursor.getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP);
        final int localFilenameColumn =
                cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
        final int localUriColumn =
                cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
        final int mediaTypeColumn =
                cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE);
        final int mediaProviderUriColumn =
                cursor.getColumnIndex(DownloadManager.COLUMN_MEDIAPROVIDER_URI);
        final int reasonColumn =
                cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
        final int statusColumn =
                cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
        final int titleColumn =
                cursor.getColumnIndex(DownloadManager.COLUMN_TITLE);
        final int totalSizeBytesColumn =
                cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
        final int uriColumn =
                cursor.getColumnIndex(DownloadManager.COLUMN_URI);

        // Defaults for absent columns: -1 for the id and timestamp, 0 for byte counts and reason,
        // STATUS_PENDING for status, and null for text and URIs.
        id = idColumn == -1
                ? -1
                : cursor.getLong(idColumn);
        bytesDownloadedSoFar = bytesDownloadedSoFarColumn == -1
                ? 0
                : cursor.getLong(bytesDownloadedSoFarColumn);
        description = descriptionColumn == -1
                ? null
                : cursor.getString(descriptionColumn);
        lastModifiedTimestamp = lastModifiedTimestampColumn == -1
                ? -1
                : cursor.getLong(lastModifiedTimestampColumn);
        localFilename = localFilenameColumn == -1
                ? null
                : cursor.getString(localFilenameColumn);
        // Going through parseUri means a column that is present but null stays a null Uri.
        localUri = localUriColumn == -1
                ? null
                : parseUri(cursor.getString(localUriColumn));
        mediaType = mediaTypeColumn == -1
                ? null
                : cursor.getString(mediaTypeColumn);
        mediaProviderUri = mediaProviderUriColumn == -1
                ? null
                : parseUri(cursor.getString(mediaProviderUriColumn));
        // A reason of 0 means either the column was absent or the cursor itself held 0.
        reason = reasonColumn == -1
                ? 0
                : cursor.getInt(reasonColumn);
        // Without a status column, the item reads as pending.
        status = statusColumn == -1
                ? DownloadManager.STATUS_PENDING
                : cursor.getInt(statusColumn);
        title = titleColumn == -1
                ? null
                : cursor.getString(titleColumn);
        totalSizeBytes = totalSizeBytesColumn == -1
                ? 0
                : cursor.getLong(totalSizeBytesColumn);
        uri = uriColumn == -1
                ? null
                : parseUri(cursor.getString(uriColumn));
    }

    public long getId() {
        return id;
    }

    public long getBytesDownloadedSoFar() {
        return bytesDownloadedSoFar;
    }

    public String getDescription() {
        return description;
    }

    public long getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }

    public String getLocalFilename() {
        return localFilename;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public String getMediaType() {
        return mediaType;
    }

    public Uri getMediaProviderUri() {
        return mediaProviderUri;
    }

    public int getReason() {
        return reason;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public long getTotalSizeBytes() {
        return totalSizeBytes;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Moving or adding a field in one place but
     * not the other shifts every later value.
     */
    private DownloadManagerItem(final Parcel parcel) {
        id = parcel.readLong();
        bytesDownloadedSoFar = parcel.readLong();
        description = parcel.readString();
        lastModifiedTimestamp = parcel.readLong();
        localFilename = parcel.readString();
        // A null written for a missing URI comes back as null and stays null after parseUri.
        localUri = parseUri(parcel.readString());
        mediaType = parcel.readString();
        mediaProviderUri = parseUri(parcel.readString());
        reason = parcel.readInt();
        status = parcel.readInt();
        title = parcel.readString();
        totalSizeBytes = parcel.readLong();
        uri = parseUri(parcel.readString());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Write order: id, bytes so far, description, timestamp, file name, local URI, media type,
        // provider URI, reason, status, title, total size, URI.
        dest.writeLong(id);
        dest.writeLong(bytesDownloadedSoFar);
        dest.writeString(description);
        dest.writeLong(lastModifiedTimestamp);
        dest.writeString(localFilename);
        // Each URI is written as its string form or as null, matching the parseUri reads on the
        // way back.
        dest.writeString(localUri == null ? null : localUri.toString());
        dest.writeString(mediaType);
        dest.writeString(mediaProviderUri == null ? null : mediaProviderUri.toString());
        dest.writeInt(reason);
        dest.writeInt(status);
        dest.writeString(title);
        dest.writeLong(totalSizeBytes);
        dest.writeString(uri == null ? null : uri.toString());
    }

    /**
     * Parses the given string, keeping a missing value as null.
     */
    private static Uri parseUri(final String value) {
        return value == null ? null : Uri.parse(value);
    }

    /**
     * Lets the Parcel framework rebuild items through the private parcel constructor. newArray
     * only allocates an empty array of the given size.
     */
    public static final Creator<DownloadManagerItem> CREATOR = new Creator<DownloadManagerItem>() {
        @Override
        public DownloadManagerItem createFromParcel(final Parcel source) {
            return new DownloadManagerItem(source);
        }

        @Override
        public DownloadManagerItem[] newArray(final int size) {
            return new DownloadManagerItem[size];
        }
    };

}
