package com.braberel.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class to keep track of PoolErrors and be able to parcel the data for
 * BugReport intent services.
 */
public class PoolError implements Parcelable {

    // Maximum length of the short description
    private static final int MAX_SHORT_DESCRIPTION_LENGTH = 90;

    private String shortDescription;
    private String description;
    private Error error;

    /**
     * Default constructor for PoolErrors. Sets the error to unknown and uses
     * the passed short description for short description and normal
     * description.
     * 
     * @param shortDescription
     *            The message go in short description and description.
     */
    public PoolError(String shortDescription) {
        this(shortDescription, Error.UNKNOWN);
    }

    /**
     * Builds a PoolError with the passed Error object and a single
     * description.
     * 
     * @param shortDescription
     *            The String that describes the Error and any additional
     *            descriptions for short description and description.
     * @param error
     *            Error that occurred
     */
    public PoolError(String shortDescription, Error error) {
        // The same text is used as both the short and the full description.
        this(shortDescription, shortDescription, error);
    }

    /**
     * Builds a PoolError from an error type and a both a short and full
     * description
     * 
     * @param shortDescription
     *            Shortened description of the error
     * @param description
     *            Full description of the error
     * @param error
     *            Error that occurred
     */
    public PoolError(String shortDescription, String description, Error error) {
        // The Error's bracketed tag and a space go first, e.g. GENERAL_CRASH_CAUGHT and "boom"
        // give "[CRASH] boom"; a null text gives "[CRASH] null".
        this.shortDescription = error.shortDescription + " " + shortDescription;
        // The 90 character limit counts the tag prefix as well.
        this.shortDescription = truncateShortDescription(this.shortDescription);

        // The full description is stored without truncation.
        this.description = description;
        this.error = error;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getDescription() {
        return description;
    }

    public Error getError() {
        return error;
    }

    /**
     * For recreating PoolError from parcel. Pulls data from parcel in order
     * described in {@link #writeToParcel}.
     * 
     * @param in
     *            Parcel to pull up data from.
     */
    private PoolError(Parcel in) {
        // Fields must be read in the same order writeToParcel writes them.
        this.shortDescription = in.readString();
        this.description = in.readString();

        String type = in.readString();
        // valueOf throws IllegalArgumentException when the stored name matches no constant.
        this.error = Error.valueOf(type);
    }

    /**
     * Object to be wrapped into a parcel.
     * 
     * @param out
     *            Parcel to store data
     * @param flags
     *            Flags that control special behavior of parcel
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.shortDescription);
        out.writeString(this.description);
        // The Error is written by name, so renaming a constant breaks reading parcels written
        // under the old name.
        out.writeString(this.error.name());
    }

    /**
     * Describes the kinds of special objects contained in this Parcelable
     * 
     * @return Always returns 0
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the short description truncated to
     * MAX_SHORT_DESCRIPTION_LENGTH characters.
     * 
     * @param shortDescription
     *            original short description String
     * @return truncated shortDescription
     */
    private static String truncateShortDescription(String shortDescription) {
        String truncatedShortDescription = shortDescription;

        // Longer strings keep only their first 90 characters, e.g. 120 becomes 90.
        if (truncatedShortDescription.length() > MAX_SHORT_DESCRIPTION_LENGTH) {
            truncatedShortDescription = shortDescription.substring(0, MAX_SHORT_DESCRIPTION_LENGTH);
        }

        return truncatedShortDescription;
    }

    // Class keeps track of the Poolerror errorClass, errorId, and shortdescription
    public enum Error {
        /**
         * Values are errorClass, errorId, tag, includeLogs and includeDB; both MF notification
         * errors share class 3 with ids 1 and 2, and they leave out the database.
         */
        UNKNOWN(0, 0, "UNKNOWN", true, true),
        USER_REPORTED_FROM_BUG_REPORT_TOOL(1, 1, "USER SUBMITTED", true, true),
        GENERAL_CRASH_CAUGHT(2, 1, "CRASH", true, true),
        MF_NOTIFICATION_EMPTY_ATTACHMENTS(3, 1, "MF NOTIFICATION - EMPTY ATTACHMENTS", true, false),
        MF_NOTIFICATION_MISSING_ATTACHMENT(3, 2, "MF NOTIFICAITON - MISSING ATTACHMENT(S)", true, false);

        private int errorClass;
        private int errorId;
        private boolean includeLogs;
        private boolean includeDB;
        private String shortDescription;

        Error(int errorClass, int errorId, String shortDescription, boolean includeLogs, boolean includeDB) {
            this.errorClass = errorClass;
            this.errorId = errorId;

            // The tag is stored in brackets, e.g. "CRASH" becomes "[CRASH]".
            this.shortDescription = "[" + shortDescription + "]";
            this.includeLogs = includeLogs;
            this.includeDB = includeDB;
        }

        public int getErrorClass() {
            return this.errorClass;
        }

        public int getErrorId() {
            return this.errorId;
        }

        public boolean shouldIncludeLogs() {
            return this.includeLogs;
        }

        public boolean shouldIncludeDB() {
            return this.includeDB;
        }

    }

    /**
     * Creator for parcelable with override createFromParcel and newArray
     */
    public static final Parcelable.Creator<PoolError> CREATOR = new Parcelable.Creator<PoolError>() {
        @Override
        public PoolError createFromParcel(Parcel in) {
            return new PoolError(in);
        }

        @Override
        public PoolError[] newArray(int size) {
            return new PoolError[size];
        }
    };
}
