/*
 * Holds one media row of the account database as a Java object and moves it between three forms: a
 * Cursor row read by the Cursor constructor, a ContentValues map built by getContentValues for
 * writes, and a Parcel written by writeToParcel and read back through CREATOR. New records come
 * from the nested Builder, which takes the fixed fields up front and the rest by chained calls.
 * Flags are kept as 0/1 ints to match the stored columns and are exposed as booleans. In both the
 * Cursor and the Parcel path the AccountRecord part is handled first, and Metadata extends both
 * paths in that same order.
 */
package com.braberel.android.database.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.braberel.android.util.BuilderPattern;

import java.util.ArrayList;
import java.util.List;

public class Media extends AccountRecord implements AccountDatabase.MediaColumns {

    /**
     * createdDate, local, mediaType and pathToMedia are final and set once by a constructor. The
     * other fields can change later through setters, except lowResolutionThumbnailPath, which has
     * none.
     */
    private final long createdDate;
    private String sha256Hash;
    private int blacklisted;
    /**
     * Kept as 0/1 to match the column; isLocal treats only 1 as true.
     */
    private final int local;
    /**
     * Stored as the enum constant's name; getMediaType parses it back.
     */
    private final String mediaType;
    private final String pathToMedia;
    private String quickKey;
    private long clusterId;
    private long localId;
    private long locationInformationId;
    private long metadataId;
    private byte[] lowResolutionThumbnailData;
    private String lowResolutionThumbnailPath;

    /**
     * Leaves the final fields at 0 or null and the rest at Java defaults. Metadata's builder
     * constructor reaches this constructor implicitly.
     */
    protected Media()
    {
        this.createdDate = 0;
        this.local = 0;
        this.mediaType = null;
        this.pathToMedia = null;
    }

    /**
     * Copies every builder field. The AccountRecord part is left to its no-argument constructor,
     * which is called implicitly.
     */
    private Media(final Builder builder)
    {
        this.createdDate = builder.createdDate;
        this.sha256Hash = builder.sha256Hash;
        this.blacklisted = builder.blacklisted;
        this.local = builder.local;
        this.mediaType = builder.mediaType;
        this.pathToMedia = builder.pathToMedia;
        this.quickKey = builder.quickKey;
        this.clusterId = builder.clusterId;
        this.localId = builder.localId;
        this.locationInformationId = builder.locationInformationId;
        this.metadataId = builder.metadataId;
        this.lowResolutionThumbnailData = builder.lowResolutionThumbnailData;
        this.lowResolutionThumbnailPath = builder.lowResolutionThumbnailPath;
    }

    /**
     * Reads the row the cursor currently points at, so the caller must position the cursor first,
     * as listFromCursor does.
     */
    public Media(final Cursor cursor)
    {
        super(cursor);
        // getColumnIndex returns -1 for a column the query did not select, so each field below
        // falls back to a default instead of failing.
        final int createdDateCol = cursor.getColumnIndex("created_date");
        final int sha256HashCol = cursor.getColumnIndex("sha_256_hash");
        final int blacklistedCol = cursor.getColumnIndex("blacklisted");
        final int localCol = cursor.getColumnIndex("local");
        final int mediaTypeCol = cursor.getColumnIndex("media_type");
        final int pathToMediaCol = cursor.getColumnIndex("path_to_media");
        final int quickKeyCol = cursor.getColumnIndex("quick_key");
        final int clusterIdCol = cursor.getColumnIndex("cluster_id");
        final int localIdCol = cursor.getColumnIndex("local_id");
        final int locationInformationIdCol = cursor.getColumnIndex("location_information_id");
        final int metadataIdCol = cursor.getColumnIndex("metadata_id");
        final int lowResolutionThumbnailDataCol = cursor.getColumnIndex("low_resolution_thumbnail_data");
        final int lowResolutionThumbnailPathCol = cursor.getColumnIndex("low_resolution_thumbnail_path");

        // Absent columns give 0 for dates and flags, null for strings and the blob, and -1 for the
        // four ids. For example, a projection of only path_to_media gives clusterId -1 and
        // isBlacklisted false.
        this.createdDate = ((createdDateCol == -1) ? 0 : cursor.getLong(createdDateCol));
        this.sha256Hash = ((sha256HashCol == -1) ? null : cursor.getString(sha256HashCol));
        this.blacklisted = ((blacklistedCol == -1) ? 0 : cursor.getInt(blacklistedCol));
        this.local = ((localCol == -1) ? 0 : cursor.getInt(localCol));
        this.mediaType = ((mediaTypeCol == -1) ? null : cursor.getString(mediaTypeCol));
        this.pathToMedia = ((pathToMediaCol == -1) ? null : cursor.getString(pathToMediaCol));
        this.quickKey = ((quickKeyCol == -1) ? null : cursor.getString(quickKeyCol));
        this.clusterId = ((clusterIdCol == -1) ? -1 : cursor.getLong(clusterIdCol));
        this.localId = ((localIdCol == -1) ? -1 : cursor.getLong(localIdCol));
        this.locationInformationId = ((locationInformationIdCol == -1) ? -1 : cursor.getLong(locationInformationIdCol));
        this.metadataId = ((metadataIdCol == -1) ? -1 : cursor.getLong(metadataIdCol));
        this.lowResolutionThumbnailData = ((lowResolutionThumbnailDataCol == -1) ? null : cursor.getBlob(lowResolutionThumbnailDataCol));
        this.lowResolutionThumbnailPath = ((lowResolutionThumbnailPathCol == -1) ? null : cursor.getString(lowResolutionThumbnailPathCol));
    }

    /**
     * Builds the full column map for an insert or update. The keys must match the names the Cursor
     * constructor reads, so a written record reads back with the same fields.
     */
    @Override public ContentValues getContentValues()
    {
        final ContentValues values = new ContentValues();

        // String fields go in directly, so a null hash, type, path or quick key is written as
        // NULL.
        values.put("created_date", createdDate);
        values.put("sha_256_hash", sha256Hash);
        values.put("blacklisted", blacklisted);
        values.put("local", local);
        values.put("media_type", mediaType);
        values.put("path_to_media", pathToMedia);
        values.put("quick_key", quickKey);
        values.put("cluster_id", clusterId);
        values.put("local_id", localId);
        values.put("location_information_id", locationInformationId);
        values.put("metadata_id", metadataId);
        // An empty thumbnail array is stored as NULL, the same as a missing one, so a zero-length
        // blob is never written.
        if (lowResolutionThumbnailData == null || lowResolutionThumbnailData.length == 0) {
            values.putNull("low_resolution_thumbnail_data");
        } else {
            values.put("low_resolution_thumbnail_data", lowResolutionThumbnailData);
        }
        if (lowResolutionThumbnailPath == null) {
            values.putNull("low_resolution_thumbnail_path");
        } else {
            values.put("low_resolution_thumbnail_path", lowResolutionThumbnailPath);
        }

        return values;
    }

    public long getCreatedDate()
    {
        return createdDate;
    }

    public String getSha256Hash()
    {
        return sha256Hash;
    }

    public void setSha256Hash(final String sha256Hash)
    {
        this.sha256Hash = sha256Hash;
    }

    /**
     * True only for exactly 1. Builder.blacklisted accepts any int, so a builder value of 2 reads
     * back as false.
     */
    public boolean isBlacklisted()
    {
        return (blacklisted == 1);
    }

    /**
     * Normalizes to 0/1 so that isBlacklisted reads back what was set.
     */
    public void setBlacklisted(final boolean blacklisted)
    {
        this.blacklisted = (blacklisted ? 1 : 0);
    }

    public boolean isLocal()
    {
        return (local == 1);
    }

    /**
     * Parses the stored name. Null, an unknown name or a differently cased one such as "image" all
     * yield IMAGE.
     */
    public MediaType getMediaType()
    {
        return MediaType.fromString(mediaType, MediaType.IMAGE);
    }

    public String getPathToMedia()
    {
        return pathToMedia;
    }

    public String getQuickKey()
    {
        return quickKey;
    }

    public void setQuickKey(final String quickKey)
    {
        this.quickKey = quickKey;
    }

    public long getClusterId()
    {
        return clusterId;
    }

    public void setClusterId(final long clusterId)
    {
        this.clusterId = clusterId;
    }

    public long getLocalId()
    {
        return localId;
    }

    public void setLocalId(final long localId)
    {
        this.localId = localId;
    }

    public long getLocationInformationId()
    {
        return locationInformationId;
    }

    public void setLocationInformationId(final long locationInformationId)
    {
        this.locationInformationId = locationInformationId;
    }

    public long getMetadataId()
    {
        return metadataId;
    }

    public void setMetadataId(final long metadataId)
    {
        this.metadataId = metadataId;
    }



    /**
     * Required by the Parcelable contract. createFromParcel delegates to the Parcel constructor,
     * which must read fields in exactly the order writeToParcel writes them.
     */
    public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator<Media>()
    {
        @Override
        public Media createFromParcel(Parcel source)
        {
            return new Media(source);
        }

        @Override
        public Media[] newArray(int size)
        {
            return new Media[size];
        }
    };

    /**
     * Reads the AccountRecord part first, then this class's fields in writeToParcel's order. Any
     * mismatch in that order shifts every later value.
     */
    protected Media(final Parcel parcel)
    {
        super(parcel);
        createdDate = parcel.readLong();
        sha256Hash = parcel.readString();
        blacklisted = parcel.readInt();
        local = parcel.readInt();
        mediaType = parcel.readString();
        pathToMedia = parcel.readString();
        quickKey = parcel.readString();
        clusterId = parcel.readLong();
        localId = parcel.readLong();
        locationInformationId = parcel.readLong();
        metadataId = parcel.readLong();
        // The thumbnail path is read before the data, unlike the field declaration order, because
        // writeToParcel writes it first.
        lowResolutionThumbnailPath = parcel.readString();
        // A length of 0 means no data and leaves the array null. A positive length sizes the array
        // that readByteArray fills, so 512 allocates 512 bytes. That size must match the length
        // writeByteArray wrote.
        final int thumbnailDataSize = parcel.readInt();
        if (thumbnailDataSize > 0) {
            lowResolutionThumbnailData = new byte[thumbnailDataSize];
            parcel.readByteArray(lowResolutionThumbnailData);
        }
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        // Writes the parent part first so that subclasses can append their own fields after
        // calling this method.
        super.writeToParcel(dest, flags);
        dest.writeLong(createdDate);
        dest.writeString(sha256Hash);
        dest.writeInt(blacklisted);
        dest.writeInt(local);
        dest.writeString(mediaType);
        dest.writeString(pathToMedia);
        dest.writeString(quickKey);
        dest.writeLong(clusterId);
        dest.writeLong(localId);
        dest.writeLong(locationInformationId);
        dest.writeLong(metadataId);
        dest.writeString(lowResolutionThumbnailPath);
        // Null and empty arrays both write only a 0 length, so both come back as null.
        if (lowResolutionThumbnailData != null && lowResolutionThumbnailData.length > 0) {
            dest.writeInt(lowResolutionThumbnailData.length);
            dest.writeByteArray(lowResolutionThumbnailData);
        } else {
            dest.writeInt(0);
        }
    }

    /**
     * Returns the stored array itself, so changing its contents changes this record.
     */
    public byte[] getLowResolutionThumbnailData() {
        return this.lowResolutionThumbnailData;
    }

    public void setLowResolutionThumbnailData(byte[] lowResolutionThumbnailData) {
        this.lowResolutionThumbnailData = lowResolutionThumbnailData;
    }

    public String getLowResolutionThumbnailPath() {
        return this.lowResolutionThumbnailPath;
    }

    /**
     * Creates one Media per row, starting at the first row, and leaves the cursor past the last
     * row. A null or empty cursor gives an empty list. The cursor is not closed here, so the
     * caller still owns it.
     */
    public static List<Media> listFromCursor(Cursor cursor) {
        List<Media> mediaList = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                mediaList.add(new Media(cursor));
            } while (cursor.moveToNext());
        }
        return mediaList;
    }

    @Override
    public String toString() {
        // Omits the thumbnail bytes and appends AccountRecord's own text at the end.
        return "Media{" +
                "createdDate=" + createdDate +
                ", sha256Hash='" + sha256Hash + '\'' +
                ", blacklisted=" + blacklisted +
                ", local=" + local +
                ", mediaType='" + mediaType + '\'' +
                ", pathToMedia='" + pathToMedia + '\'' +
                ", quickKey='" + quickKey + '\'' +
                ", clusterId=" + clusterId +
                ", localId=" + localId +
                ", locationInformationId=" + locationInformationId +
                ", metadataId=" + metadataId +
                ", lowResolutionThumbnailPath='" + lowResolutionThumbnailPath + '\'' + "} " +
                super.toString();
    }

    /**
     * Takes the mandatory fields in the constructor and the optional ones through chained calls.
     * Optional ids left unset stay 0, not the -1 that the Cursor constructor uses for absent
     * columns.
     */
    public static class Builder implements BuilderPattern<Media>
    {
        private final long createdDate;
        private final int local;
        private final String mediaType;
        private final String pathToMedia;
        private final String quickKey;
        private String sha256Hash;
        private int blacklisted;
        private long clusterId;
        private long localId;
        private long locationInformationId;
        private byte[] lowResolutionThumbnailData;
        private long metadataId;
        private String lowResolutionThumbnailPath;

        /**
         * Sets exactly one of pathToMedia and quickKey. A local item keeps the string as its path,
         * and a remote one keeps it as its quick key, so local=false with "abc" gives quickKey
         * "abc" and a null path. mediaType must be non-null, since its name is read here.
         */
        public Builder(final String pathToMediaOrQuickKey,
                       final MediaType mediaType,
                       final boolean local,
                       final long createdDate)
        {
            this.mediaType = mediaType.name();
            this.local = (local ? 1 : 0);
            this.createdDate = createdDate;

            if (local)
            {
                this.pathToMedia = pathToMediaOrQuickKey;
                this.quickKey = null;
            }
            else
            {
                this.pathToMedia = null;
                this.quickKey = pathToMediaOrQuickKey;
            }
        }

        public Builder sha256Hash(final String sha256Hash)
        {
            this.sha256Hash = sha256Hash;
            return this;
        }

        /**
         * Stores the raw int unchanged, and isBlacklisted counts only 1 as true.
         */
        public Builder blacklisted(final int blacklisted)
        {
            this.blacklisted = blacklisted;
            return this;
        }

        public Builder clusterId(final long clusterId)
        {
            this.clusterId = clusterId;
            return this;
        }

        public Builder localId(final long localId)
        {
            this.localId = localId;
            return this;
        }

        public Builder locationInformationId(final long locationInformationId)
        {
            this.locationInformationId = locationInformationId;
            return this;
        }

        public Builder metadataId(final long metadataId)
        {
            this.metadataId = metadataId;
            return this;
        }

        public Builder thumbnailPath(final String path) {
            this.lowResolutionThumbnailPath = path;
            return this;
        }

        public Builder thumbnailData(final byte[] data) {
            this.lowResolutionThumbnailData = data;
            return this;
        }

        @Override
        public Media build()
        {
            return new Media(this);
        }
    }
}
