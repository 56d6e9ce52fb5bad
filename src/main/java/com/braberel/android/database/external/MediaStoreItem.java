package com.braberel.android.database.external;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

/**
 * MediaStore row with the columns common to all media: file path, dates added and modified (in
 * seconds, as MediaStore keeps them), width and height.
 */
public class MediaStoreItem extends BaseMediaStoreItem {

    private final String mData;
    private final long mDateAdded;
    private final long mDateModified;
    private final int mWidth;
    private final int mHeight;

    /**
     * Missing columns give null for the path and -1 for the dates and sizes.
     */
    public MediaStoreItem(final Cursor cursor) {
        super(cursor);

        final int dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
        final int dateAddedColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED);
        final int dateModifiedColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
        final int widthColumn = cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH);
        final int heightColumn = cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT);

        mData = dataColumn != -1 ? cursor.getString(dataColumn) : null;
        mDateAdded = dateAddedColumn != -1 ? cursor.getLong(dateAddedColumn) : -1;
        mDateModified = dateModifiedColumn != -1 ? cursor.getLong(dateModifiedColumn) : -1;
        mWidth = widthColumn != -1 ? cursor.getInt(widthColumn) : -1;
        mHeight = heightColumn != -1 ? cursor.getInt(heightColumn) : -1;
    }

    /**
     * Fields that are never set keep the Java defaults of 0 and null.
     */
    public static class Builder {

        private long id;
        private String data;
        private long dateAdded;
        private long dateModified;
        private int width;
        private int height;

        public Builder id(final long id) {
            this.id = id;
            return this;
        }

        public Builder data(final String data) {
            this.data = data;
            return this;
        }

        public Builder dateAdded(final long dateAdded) {
            this.dateAdded = dateAdded;
            return this;
        }

        public Builder dateModified(final long dateModified) {
            this.dateModified = dateModified;
            return this;
        }

        public Builder width(final int width) {
            this.width = width;
            return this;
        }

        public Builder height(final int height) {
            this.height = height;
            return this;
        }

        public MediaStoreItem build() {
            return new MediaStoreItem(this);
        }
    }

    protected MediaStoreItem(final Builder builder) {
        super(builder.id);
        mData = builder.data;
        mDateAdded = builder.dateAdded;
        mDateModified = builder.dateModified;
        mWidth = builder.width;
        mHeight = builder.height;
    }

    public final String getData() {
        return mData;
    }

    public final long getDateAdded() {
        return mDateAdded;
    }

    public final long getDateModified() {
        return mDateModified;
    }

    public final int getWidth() {
        return mWidth;
    }

    public final int getHeight() {
        return mHeight;
    }

    /**
     * Reads the superclass id first, then these fields in the order writeToParcel writes them.
     */
    protected MediaStoreItem(final Parcel source) {
        super(source);
        mData = source.readString();
        mDateAdded = source.readLong();
        mDateModified = source.readLong();
        mWidth = source.readInt();
        mHeight = source.readInt();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mData);
        dest.writeLong(mDateAdded);
        dest.writeLong(mDateModified);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
    }

    public static final Parcelable.Creator<MediaStoreItem> CREATOR
            = new Parcelable.Creator<MediaStoreItem>() {
                public MediaStoreItem createFromParcel(final Parcel source) {
                    return new MediaStoreItem(source);
                }

                public MediaStoreItem[] newArray(final int size) {
                    return new MediaStoreItem[size];
                }
            };

    @Override
    public String toString() {
        return "MediaStoreItem{" +
                "mId=" + getId() +
                ", mData='" + mData + '\'' +
                ", mDateAdded=" + mDateAdded +
                ", mDateModified=" + mDateModified +
                ", mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                '}';
    }
}
