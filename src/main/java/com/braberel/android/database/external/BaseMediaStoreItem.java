/*
 * Holds the row id read from a cursor's BaseColumns._ID column and carries it through a Parcel as
 * a single long. Subclasses can pass an id directly or restore it through the protected parcel
 * constructor. That constructor must read the long before any fields the subclass writes after it.
 */
package com.braberel.android.database.external;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

public class BaseMediaStoreItem implements Parcelable {

    private final long mId;

    public BaseMediaStoreItem(final Cursor cursor) {
        final int identifierColumn = cursor.getColumnIndex(BaseColumns._ID);
        // A cursor without an _ID column gives -1.
        mId = identifierColumn != -1 ? cursor.getLong(identifierColumn) : -1;
    }

    protected BaseMediaStoreItem(final long id) {
        mId = id;
    }

    public final long getId() {
        return mId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(mId);
    }

    protected BaseMediaStoreItem(final Parcel source) {
        mId = source.readLong();
    }

    /**
     * Recreates only this base type, so a subclass needs its own CREATOR to come back as itself.
     */
    public static final Parcelable.Creator<BaseMediaStoreItem> CREATOR
            = new Parcelable.Creator<BaseMediaStoreItem>() {
                public BaseMediaStoreItem createFromParcel(final Parcel source) {
                    return new BaseMediaStoreItem(source);
                }

                public BaseMediaStoreItem[] newArray(final int size) {
                    return new BaseMediaStoreItem[size];
                }
            };
}
