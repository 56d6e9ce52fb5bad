package com.braberel.android.database.session;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.braberel.android.database.ProviderRecord;

/**
 * ProviderRecord to store session tokens in a database for repeated use.
 * 
 * 
 */
public abstract class SessionRecord implements Parcelable, SessionDatabase.BaseColumns, ProviderRecord {
    private long id;

    protected SessionRecord() {
        super();
        // -1 marks a record that has no row yet; a where clause built from it matches nothing.
        this.id = -1;
    }

    protected SessionRecord(Cursor cursor) {
        // database values
        final int colId = cursor.getColumnIndex(_ID);
        // -1 when the projection leaves out _id.
        this.id = colId == -1 ? -1 : cursor.getLong(colId);
    }

    /**
     * Gets the unique ID of the ProviderRecord in the database.
     */
    @Override
    public long getId() {
        return id;
    }

    /**
     * Sets the unique ID of the ProviderRecord in the database.
     */
    protected void setId(long id) {
        this.id = id;
    }

    /**
     * Subclass implementation for ProviderRecord. This is the default where
     * clause for the base class.
     */
    @Override
    public String getWhere() {
        // Subclasses that do not override this address exactly one row, by id.
        return _ID + " = ?";
    }

    /**
     * Subclass implementation for ProviderRecord. The default args are a string
     * of this object's id.
     */
    @Override
    public String[] getWhereArgs() {
        final String id = String.valueOf(this.id);
        return new String[] {
                id
        };
    }

    /*
     * Parcelable methods
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the id first, matching writeToParcel, before any subclass fields.
     */
    protected SessionRecord(Parcel in) {
        id = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
    }

    /*
     * Synchronous Methods
     */

    /**
     * Inserts a SessionRecord into pool and keeps the new row id.
     */
    @Override
    public boolean insertSync(ContentResolver resolver, Uri uri) {
        boolean success = false;
        // The provider returns a path whose last segment is the row id. It is kept here so later
        // updates and deletes find the row.
        Uri rowUri = resolver.insert(uri, getContentValues());
        if (rowUri != null) {
            try {
                // get row id from rowUri
                String segment = rowUri.getLastPathSegment();
                this.id = Long.parseLong(segment);
                success = true;
            } catch (NumberFormatException e) {
                // pass
            }
        }
        return success;
    }

    /**
     * Deletes a SessionRecord from pool.
     */
    @Override
    public boolean deleteSync(ContentResolver resolver, Uri uri) {
        // True only when exactly one row was deleted; 0 also covers a failure that the provider
        // swallowed.
        return 1 == resolver.delete(uri, getWhere(), getWhereArgs());
    }

    /**
     * Updates a SessionRecord from pool.
     */
    @Override
    public boolean updateSync(ContentResolver resolver, Uri uri) {
        // Same rule as deleteSync: success means exactly one row changed.
        return 1 == resolver.update(uri, getContentValues(), getWhere(), getWhereArgs());
    }

    @Override
    public String toString() {
        return "SessionRecord{" +
                "id=" + id +
                '}';
    }
}
