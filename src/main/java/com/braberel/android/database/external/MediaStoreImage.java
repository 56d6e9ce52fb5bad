/*
 * Represents one image row from the MediaStore and adds image-specific columns to what its parent
 * holds. It can be built three ways. From a cursor, each column is looked up by name, with a
 * default when absent. From its Builder, it copies whatever the setters stored. From a Parcel, it
 * restores the fields in the order writeToParcel wrote them, after the parent's data. The parent
 * constructor runs first in every path, so the parent's state is set, and for a parcel read,
 * before the image fields.
 */
package com.braberel.android.database.external;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

public class MediaStoreImage extends MediaStoreItem {

    private final String mBucketDisplayName;
    private final long mBucketId;
    private final long mDateTaken;
    private final String mDescription;
    private final int mIsPrivate;
    private final double mLatitude;
    private final double mLongitude;
    private final int mOrientationDegrees;

    /**
     * super(cursor) reads the parent's columns from the same current row, so the cursor must
     * already be positioned on the wanted image.
     */
    public MediaStoreImage(final Cursor cursor) {
        super(cursor);

        final int bucketDisplayNameColumn = cursor.getColumnIndex(
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
        final int bucketIdColumn = cursor.getColumnIndex(
                MediaStore.Images.ImageColumns.BUCKET_ID);
        final int dateTakenColumn = cursor.getColumnIndex(
                MediaStore.Images.ImageColumns.DATE_TAKEN);
        final int descriptionColumn = cursor.getColumnIndex(
                MediaStore.Images.ImageColumns.DESCRIPTION);
        final int isPrivateColumn = cursor.getColumnIndex(
                MediaStore.Images.ImageColumns.IS_PRIVATE);
        final int latitudeColumn = cursor.getColumnIndex(
                MediaStore.Images.ImageColumns.LATITUDE);
        final int longitudeColumn = cursor.getColumnIndex(
                MediaStore.Images.ImageColumns.LONGITUDE);
        final int orientationDegreesColumn = cursor.getColumnIndex(
                MediaStore.Images.ImageColumns.ORIENTATION);

        // Absent columns give null text, -1 for bucket id, date taken and orientation, 0 for
        // latitude and longitude, and 1 for the private flag.
        mBucketDisplayName = bucketDisplayNameColumn != -1 ?
                cursor.getString(bucketDisplayNameColumn) : null;
        mBucketId = bucketIdColumn != -1 ? cursor.getLong(bucketIdColumn) : -1;
        mDateTaken = dateTakenColumn != -1 ? cursor.getLong(dateTakenColumn) : -1;
        mDescription = descriptionColumn != -1 ? cursor.getString(descriptionColumn) : null;
        mIsPrivate = isPrivateColumn != -1 ? cursor.getInt(isPrivateColumn) : 1;
        mLatitude = latitudeColumn != -1 ? cursor.getDouble(latitudeColumn) : 0;
        mLongitude = longitudeColumn != -1 ? cursor.getDouble(longitudeColumn) : 0;
        mOrientationDegrees = orientationDegreesColumn != -1
                ? cursor.getInt(orientationDegreesColumn) : -1;
    }

    /**
     * Unset fields keep Java defaults of 0 or null, which differ from the cursor path. An image
     * built without bucketId gets 0, while one read from a cursor lacking that column gets -1.
     * Likewise, isPrivate is 0 here but 1 there.
     */
    public static class Builder extends MediaStoreItem.Builder {

        private String bucketDisplayName;
        private long bucketId;
        private long dateTaken;
        private String description;
        private int isPrivate;
        private double latitude;
        private double longitude;
        private int orientationDegrees;

        public Builder bucketDisplayName(final String bucketDisplayName) {
            this.bucketDisplayName = bucketDisplayName;
            return this;
        }

        public Builder bucketId(final long bucketId) {
            this.bucketId = bucketId;
            return this;
        }

        public Builder dateTaken(final long dateTaken) {
            this.dateTaken = dateTaken;
            return this;
        }

        public Builder description(final String description) {
            this.description = description;
            return this;
        }

        public Builder isPrivate(final int isPrivate) {
            this.isPrivate = isPrivate;
            return this;
        }

        public Builder latitude(final double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(final double longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder orientationDegrees(final int orientationDegrees) {
            this.orientationDegrees = orientationDegrees;
            return this;
        }

        /**
         * Overrides the parent's build so this builder yields a MediaStoreImage. The setters here
         * return this Builder, so image fields can be chained.
         */
        @Override
        public MediaStoreImage build() {
            return new MediaStoreImage(this);
        }
    }

    /**
     * super(builder) copies the parent's fields from the same builder before the image fields are
     * taken.
     */
    protected MediaStoreImage(final Builder builder) {
        super(builder);
        mBucketDisplayName = builder.bucketDisplayName;
        mBucketId = builder.bucketId;
        mDateTaken = builder.dateTaken;
        mDescription = builder.description;
        mIsPrivate = builder.isPrivate;
        mLatitude = builder.latitude;
        mLongitude = builder.longitude;
        mOrientationDegrees = builder.orientationDegrees;
    }

    public final String getBucketDisplayName() {
        return mBucketDisplayName;
    }

    public final long getBucketId() {
        return mBucketId;
    }

    public final long getDateTaken() {
        return mDateTaken;
    }

    public final String getDescription() {
        return mDescription;
    }

    public final int getIsPrivate() {
        return mIsPrivate;
    }

    public final double getLatitude() {
        return mLatitude;
    }

    public final double getLongitude() {
        return mLongitude;
    }

    public final int getOrientationDegrees() {
        return mOrientationDegrees;
    }

    /**
     * Must read in the same order as writeToParcel: the parent's data first through super, then
     * the eight image fields. Any mismatch shifts every later value.
     */
    protected MediaStoreImage(final Parcel source) {
        super(source);
        mBucketDisplayName = source.readString();
        mBucketId = source.readLong();
        mDateTaken = source.readLong();
        mDescription = source.readString();
        mIsPrivate = source.readInt();
        mLatitude = source.readDouble();
        mLongitude = source.readDouble();
        mOrientationDegrees = source.readInt();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The parent's data goes first because the parcel constructor calls super(source) before
        // reading the image fields.
        super.writeToParcel(dest, flags);
        dest.writeString(mBucketDisplayName);
        dest.writeLong(mBucketId);
        dest.writeLong(mDateTaken);
        dest.writeString(mDescription);
        dest.writeInt(mIsPrivate);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeInt(mOrientationDegrees);
    }

    /**
     * Lets the Parcel framework rebuild a MediaStoreImage through the protected parcel
     * constructor.
     */
    public static final Parcelable.Creator<MediaStoreImage> CREATOR
            = new Parcelable.Creator<MediaStoreImage>() {
                public MediaStoreImage createFromParcel(final Parcel source) {
                    return new MediaStoreImage(source);
                }

                public MediaStoreImage[] newArray(final int size) {
                    return new MediaStoreImage[size];
                }
            };

    @Override
    public String toString() {
        // The parent's text is appended after the closing brace.
        return "MediaStoreImage{" +
                "mBucketDisplayName='" + mBucketDisplayName + '\'' +
                ", mBucketId=" + mBucketId +
                ", mDateTaken=" + mDateTaken +
                ", mDescription='" + mDescription + '\'' +
                ", mIsPrivate=" + mIsPrivate +
                ", mLatitude=" + mLatitude +
                ", mLongitude=" + mLongitude +
                ", mOrientationDegrees=" + mOrientationDegrees +
                '}' + super.toString();
    }
}
