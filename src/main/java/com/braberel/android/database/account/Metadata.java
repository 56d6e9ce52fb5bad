/*
 * Extends the media record with camera and image details, a face count and a processing status,
 * all kept in the metadata columns keyed by local_id. Rows load through the Cursor constructor,
 * which first lets Media read its own columns from the same row. New records come from the nested
 * Builder. getContentValues writes only the metadata columns, and getWhere with getWhereArgs
 * select the row by local_id. Parcel support appends these fields after the Media part, so reading
 * and writing must keep that order.
 */
package com.braberel.android.database.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.braberel.android.util.BuilderPattern;

public class Metadata extends Media implements AccountDatabase.MetadataColumns {

    /**
     * Values for processingStatus. PROCESSING_NONE is the Builder's starting value, and
     * PROCESSING_FINISHED is the default for rows without the column. The four PROCESSING_ERROR
     * codes lie between them.
     */
    public static final int PROCESSING_NONE = 0;
    public static final int PROCESSING_ERROR_DETECTOR_UNOPERATIONAL = 1;
    public static final int PROCESSING_ERROR_OUT_OF_MEMORY = 2;
    public static final int PROCESSING_ERROR_FILE_NOT_FOUND = 3;
    public static final int PROCESSING_ERROR_UNKNOWN = 4;
    public static final int PROCESSING_FINISHED = 5;

    /**
     * Held separately from Media's own localId field. getLocalId, getWhereArgs, getContentValues
     * and the parcel all use this one.
     */
    private final long localId;
    private final String make;
    private final String model;
    /**
     * hasFlash and isFrontFacing are 0/1 ints matching their columns, and their getters treat only
     * 1 as true.
     */
    private final int hasFlash;
    private final long addedDate;
    private final long modifiedDate;
    private final int width;
    private final int height;
    private final int orientation;
    private final int isFrontFacing;
    private int faceCount;
    private int processingStatus;

    /**
     * Copies only this class's fields. Media's part keeps the values set by Media's protected
     * no-argument constructor, which is called implicitly.
     */
    private Metadata(final Builder builder)
    {
        this.localId = builder.localId;
        this.make = builder.make;
        this.model = builder.model;
        this.hasFlash = builder.hasFlash;
        this.addedDate = builder.addedDate;
        this.modifiedDate = builder.modifiedDate;
        this.width = builder.width;
        this.height = builder.height;
        this.orientation = builder.orientation;
        this.isFrontFacing = builder.isFrontFacing;
        this.faceCount = builder.faceCount;
        this.processingStatus = builder.processingStatus;
    }

    /**
     * Media's constructor first reads its own columns from the same row. The metadata columns are
     * read next, each falling back to a default when getColumnIndex gives -1.
     */
    public Metadata(final Cursor cursor)
    {
        super(cursor);
        final int localIdCol = cursor.getColumnIndex("local_id");
        final int makeCol = cursor.getColumnIndex("make");
        final int modelCol = cursor.getColumnIndex("model");
        final int flashCol = cursor.getColumnIndex("flash");
        final int addedDateCol = cursor.getColumnIndex("added_date");
        final int modifiedDateCol = cursor.getColumnIndex("modified_date");
        final int widthCol = cursor.getColumnIndex("width");
        final int heightCol = cursor.getColumnIndex("height");
        final int orientationCol = cursor.getColumnIndex("orientation");
        final int frontFacingCol = cursor.getColumnIndex("front_facing");
        final int faceCountCol = cursor.getColumnIndex("face_count");
        final int processingErrorCol = cursor.getColumnIndex("processing_status");

        // Absent columns give 0 or null, and localId defaults to 0 rather than the -1 that Media
        // uses. A missing processing_status gives PROCESSING_FINISHED rather than the Builder's
        // PROCESSING_NONE.
        this.localId = ((localIdCol == -1) ? 0 : cursor.getLong(localIdCol));
        this.make = ((makeCol == -1) ? null : cursor.getString(makeCol));
        this.model = ((modelCol == -1) ? null : cursor.getString(modelCol));
        this.hasFlash = ((flashCol == -1) ? 0 : cursor.getInt(flashCol));
        this.addedDate = ((addedDateCol == -1) ? 0 : cursor.getLong(addedDateCol));
        this.modifiedDate = ((modifiedDateCol == -1) ? 0 : cursor.getLong(modifiedDateCol));
        this.width = ((widthCol == -1) ? 0 : cursor.getInt(widthCol));
        this.height = ((heightCol == -1) ? 0 : cursor.getInt(heightCol));
        this.orientation = ((orientationCol == -1) ? 0 : cursor.getInt(orientationCol));
        this.isFrontFacing = ((frontFacingCol == -1) ? 0 : cursor.getInt(frontFacingCol));
        this.faceCount = ((faceCountCol == -1) ? 0 : cursor.getInt(faceCountCol));
        this.processingStatus = ((processingErrorCol == -1) ? PROCESSING_FINISHED : cursor.getInt(processingErrorCol));
    }

    /**
     * Returns this class's own localId, the same value used as the where argument.
     */
    public long getLocalId()
    {
        return localId;
    }

    public String getMake()
    {
        return make;
    }

    public String getModel()
    {
        return model;
    }

    public boolean hasFlash()
    {
        return (hasFlash == 1);
    }

    public long getAddedDate()
    {
        return addedDate;
    }

    public long getModifiedDate()
    {
        return modifiedDate;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public int getOrientation()
    {
        return orientation;
    }

    public boolean isFrontFacing()
    {
        return (isFrontFacing == 1);
    }

    public int getFaceCount() {
        return faceCount;
    }

    public void setFaceCount(int faceCount) {
        this.faceCount = faceCount;
    }

    public int getProcessingStatus() {
        return processingStatus;
    }

    public void setProcessingStatus(int processingStatus) {
        this.processingStatus = processingStatus;
    }

    @Override
    public String[] getWhereArgs()
    {
        return new String[]{String.valueOf(localId)};
    }

    @Override
    public String getWhere()
    {
        return "local_id = ?";
    }

    @Override
    public ContentValues getContentValues() {
        final ContentValues values = new ContentValues();

        values.put("local_id", localId);
        values.put("make", make);
        values.put("model", model);
        values.put("flash", hasFlash);
        values.put("added_date", addedDate);
        values.put("modified_date", modifiedDate);
        values.put("width", width);
        values.put("height", height);
        values.put("orientation", orientation);
        values.put("front_facing", isFrontFacing);
        values.put("face_count", faceCount);
        values.put("processing_status", processingStatus);

        return values;
    }

    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<Metadata> CREATOR = new Parcelable.Creator<Metadata>()
    {
        @Override
        public Metadata createFromParcel(Parcel source)
        {
            return new Metadata(source);
        }

        @Override
        public Metadata[] newArray(int size)
        {
            return new Metadata[size];
        }
    };

    /**
     * super(parcel) reads Media's part, AccountRecord first. These fields are read next, in the
     * same order that writeToParcel writes them.
     */
    private Metadata(final Parcel parcel)
    {
        super(parcel);
        localId = parcel.readLong();
        make = parcel.readString();
        model = parcel.readString();
        hasFlash = parcel.readInt();
        addedDate = parcel.readLong();
        modifiedDate = parcel.readLong();
        width = parcel.readInt();
        height = parcel.readInt();
        orientation = parcel.readInt();
        isFrontFacing = parcel.readInt();
        faceCount = parcel.readInt();
        processingStatus = parcel.readInt();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        // Writes Media's part first so that the Parcel constructor's super call reads it back
        // before these fields.
        super.writeToParcel(dest, flags);
        dest.writeLong(localId);
        dest.writeString(make);
        dest.writeString(model);
        dest.writeInt(hasFlash);
        dest.writeLong(addedDate);
        dest.writeLong(modifiedDate);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(orientation);
        dest.writeInt(isFrontFacing);
        dest.writeInt(faceCount);
        dest.writeInt(processingStatus);
    }

    @Override
    public String toString() {
        return "Metadata{" +
                "localId=" + localId +
                ", make='" + make + '\'' +
                ", model='" + model + '\'' +
                ", hasFlash=" + hasFlash +
                ", addedDate=" + addedDate +
                ", modifiedDate=" + modifiedDate +
                ", width=" + width +
                ", height=" + height +
                ", orientation=" + orientation +
                ", isFrontFacing=" + isFrontFacing +
                ", faceCount=" + faceCount +
                ", processingStatus=" + processingStatus +
                '}';
    }

    /**
     * Starts with only localId. The added and modified dates default to -1 and the status to
     * PROCESSING_NONE unless set, while the Cursor path uses 0 and PROCESSING_FINISHED for absent
     * columns.
     */
    public static class Builder implements BuilderPattern<Metadata>
    {
        private long localId;
        private String make;
        private String model;
        private int hasFlash;
        private long addedDate = -1;
        private long modifiedDate = -1;
        private int width;
        private int height;
        private int orientation;
        private int isFrontFacing;
        private int faceCount;
        private int processingStatus = PROCESSING_NONE;

        public Builder(final long localId)
        {
            this.localId = localId;
        }

        public Builder make(final String make)
        {
            this.make = make;
            return this;
        }

        public Builder model(final String model)
        {
            this.model = model;
            return this;
        }

        public Builder hasFlash(final boolean hasFlash)
        {
            // Stored as 0/1 so that hasFlash() sees only 1 as true.
            this.hasFlash = (hasFlash ? 1 : 0);
            return this;
        }

        public Builder addedDate(final long addedDate)
        {
            this.addedDate = addedDate;
            return this;
        }

        public Builder modifiedDate(final long modifiedDate)
        {
            this.modifiedDate = modifiedDate;
            return this;
        }

        public Builder width(final int width)
        {
            this.width = width;
            return this;
        }

        public Builder height(final int height)
        {
            this.height = height;
            return this;
        }

        public Builder orientation(final int orientation)
        {
            this.orientation = orientation;
            return this;
        }

        public Builder frontFacing(final boolean isFrontFacing)
        {
            this.isFrontFacing = (isFrontFacing ? 1 : 0);
            return this;
        }

        public Builder faceCount(final int faceCount) {
            this.faceCount = faceCount;
            return this;
        }

        public Builder processingStatus(final int processingStatus) {
            this.processingStatus = processingStatus;
            return this;
        }

        @Override
        public Metadata build()
        {
            return new Metadata(this);
        }
    }
}
