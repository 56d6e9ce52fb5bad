/*
 * Defines the SQLite schema for per-account content and opens it through the Android
 * SQLiteOpenHelper lifecycle. The nested interfaces hold the column-name constants and the row
 * accessor contracts that model classes implement, and Tables and TableDefinitions build join
 * strings and CREATE statements from those constants. On first open onCreate runs every CREATE
 * statement. On a version change onUpgrade first tries the step-by-step migrations in
 * handleUpgrade. If those do not reach the target version, it drops all thirteen tables and
 * recreates them empty, so the version constant, the switch cases and both table lists must be
 * kept in step.
 */
package com.braberel.android.database.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Android calls onCreate or onUpgrade from this helper only when a database is first opened
 * through getReadableDatabase or getWritableDatabase, not when the object is constructed.
 */
public class AccountDatabase extends SQLiteOpenHelper {
    /**
     * File name of the database in the app's private database directory; changing it starts a new
     * empty database instead of upgrading the old one.
     */
    public static final String DATABASE_NAME = "account_content";
    /**
     * Version compared against the one stored in the file; a stored 14 or 15 is migrated in place,
     * and any other lower value loses all rows. Raising this to 17 without a switch case that
     * returns 17 would send every existing install down the drop-and-recreate path.
     */
    public static final int DATABASE_VERSION = 16;

    /**
     * The null cursor factory makes queries return the default SQLite cursors; the log line only
     * records which context built the helper.
     */
    public AccountDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.d(getClass().getSimpleName(), "AccountDatabase [context: " + context + "]");
    }

    /**
     * Runs once when the database file has no tables yet, and again from onUpgrade after every
     * table is dropped. Every statement uses IF NOT EXISTS, so a table that already exists is left
     * as is without an error. No foreign keys are declared, so the order of the statements has no
     * effect.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TableDefinitions.CLUSTER);
        db.execSQL(TableDefinitions.CLUSTER_FRIEND);
        db.execSQL(TableDefinitions.CLUSTER_MEDIA);
        db.execSQL(TableDefinitions.FILE_TRANSFER);
        db.execSQL(TableDefinitions.FRIEND);
        db.execSQL(TableDefinitions.LOCATION_INFORMATION);
        db.execSQL(TableDefinitions.MEDIA);
        db.execSQL(TableDefinitions.METADATA);
        db.execSQL(TableDefinitions.TRANSACTION);
        db.execSQL(TableDefinitions.TRANSACTION_FRIEND);
        db.execSQL(TableDefinitions.TRANSACTION_MEDIA);
        db.execSQL(TableDefinitions.NOTIFICATIONS_CACHE);
        db.execSQL(TableDefinitions.ANNOUNCEMENT);
    }

    /**
     * The migrated version from handleUpgrade decides between keeping data and wiping it. With
     * newVersion 16: a stored 15 returns 16 and the tables stay; a stored 14 also ends at 16; a
     * stored 13 falls to default, returns 13, and 13 != 16 triggers the full drop below.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int upgradedVersion = handleUpgrade(db, oldVersion);
        if (upgradedVersion != newVersion) {
            // Drops exactly the thirteen tables onCreate creates, so after the onCreate call the
            // schema matches a fresh install. A table added to onCreate but not to this list would
            // survive the wipe with its old shape, because CREATE TABLE IF NOT EXISTS would then
            // skip it.
            db.execSQL("DROP TABLE IF EXISTS " + Tables.CLUSTERS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.CLUSTER_FRIENDS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.CLUSTER_MEDIA);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.FILE_TRANSFERS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.FRIENDS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.LOCATIONS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.MEDIA);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ANNOUNCEMENTS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.METADATA);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.TRANSACTIONS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.TRANSACTION_FRIEND);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.TRANSACTION_MEDIA);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.NOTIFICATIONS);

            // Rebuilds every table empty, so all cached clusters, friends, media and transfers are
            // gone after this path and must be fetched or rebuilt again.
            onCreate(db);
        }
    }

    /**
     * Applies in-place migrations starting at oldVersion and returns the version the schema
     * actually reached. It returns oldVersion unchanged when no case matches, which onUpgrade
     * reads as a failed migration.
     */
    private int handleUpgrade(SQLiteDatabase db, int oldVersion) {
        int upgradeVersion = oldVersion;
        // Cases fall through so each older version also runs the later upgrade steps.
        switch (oldVersion) {
            // Java matches a switch by value, not by position, so a default placed first still
            // only runs for versions without a case, and its break keeps it from falling into case
            // 14.
            default:
                break;
            // Creates the announcements table that version 14 lacks, then falls through into the
            // version 15 steps.
            case 14:
                db.execSQL(TableDefinitions.ANNOUNCEMENT);

            // Drops and recreates the announcements and metadata tables, so their rows are
            // discarded while all other tables keep their data. Coming from 14, the table just
            // created above is dropped again here before being rebuilt.
            case 15:
                db.execSQL("DROP TABLE IF EXISTS " + Tables.ANNOUNCEMENTS);
                db.execSQL("DROP TABLE IF EXISTS " + Tables.METADATA);
                db.execSQL(TableDefinitions.ANNOUNCEMENT);
                db.execSQL(TableDefinitions.METADATA);
                // Only this assignment moves the result past oldVersion, so only versions 14 and
                // 15 avoid the full wipe in onUpgrade.
                upgradeVersion = 16;

                break;
        }
        // When this value differs from DATABASE_VERSION, onUpgrade drops and recreates every
        // table.
        return upgradeVersion;
    }

    /**
     * Names the two low-resolution thumbnail columns stored on media rows: raw image bytes in a
     * BLOB column and a file path in a TEXT column, both NULL by default.
     */
    public interface ThumbnailColumns {
        public static final String LOW_RESOLUTION_THUMBNAIL_DATA = "low_resolution_thumbnail_data";
        public static final String LOW_RESOLUTION_THUMBNAIL_PATH = "low_resolution_thumbnail_path";

        byte[] getLowResolutionThumbnailData();

        void setLowResolutionThumbnailData(byte[] thumbnailData);

        String getLowResolutionThumbnailPath();
    }

    /**
     * Supplies the shared _id column name used as the AUTOINCREMENT primary key in every table
     * that has one. SQLite never reuses a deleted AUTOINCREMENT id within a table.
     */
    public interface BaseColumns {
        public static final String _ID = "_id";

        long getId();
    }

    /**
     * Column names and row accessors for the clusters table. Dates are stored as INTEGER columns
     * defaulting to 0, and read and dismissed as 0 or 1 under CHECK constraints, so the boolean
     * accessors must map to exactly those two values.
     */
    public interface ClusterColumns extends BaseColumns {
        public static final String TITLE = "title";
        public static final String SUBTITLE = "subtitle";
        public static final String START_DATE = "start_date";
        public static final String END_DATE = "end_date";
        public static final String AVERAGE_DATE = "average_date";
        public static final String SHARE_DATE = "share_date";
        public static final String SHARE_DIRECTION = "share_direction";
        public static final String SHARE_TYPE = "share_type";
        public static final String FOLDER_KEY = "folder_key";
        public static final String CONTACT_KEY = "contact_key";
        public static final String READ = "read";
        public static final String DISMISSED = "dismissed";
        public static final String LAST_FETCH_JUNCTURE_DATE = "last_fetch_juncture_date";
        /**
         * Holds the _id of a row in the location_information table; the clusters table defaults it
         * to -1 when an insert leaves it out.
         */
        public static final String LOCATION_INFORMATION_ID = "location_information_id";
        public static final String LOCAL_ID = "local_id";

        String getTitle();

        void setTitle(String title);

        String getSubtitle();

        void setSubtitle(String subtitle);

        long getStartDate();

        void setStartDate(long startDate);

        long getEndDate();

        void setEndDate(long endDate);

        long getAverageDate();

        void setAverageDate(long averageDate);

        long getShareDate();

        void setShareDate(long shareDate);

        ShareDirection getShareDirection(ShareDirection defaultDirection);

        ShareType getShareType(ShareType defaultType);

        void setShareType(ShareType type);

        String getFolderKey();

        void setFolderKey(String folderKey);

        String getContactKey();

        void setContactKey(String contactKey);

        boolean isRead();

        void setRead(boolean read);

        boolean isDismissed();

        void setDismissed(boolean dismissed);

        long getLastFetchJunctureDate();

        void setLastFetchJunctureDate(long lastFetchJunctureDate);

        long getLocationInformationId();

        void setLocationInformationId(long locationInformationId);

        long getLocalId();

        void setLocalId(long localId);

        /**
         * Table-prefixed names for queries that join clusters with other tables, where a bare _id
         * or share_type could match more than one table. For example _ID here is "clusters._id".
         * Declaring _ID here hides the unprefixed BaseColumns._ID when it is read through this
         * interface.
         */
        static interface Qualified extends BaseColumns {
            public static final String _ID = Tables.CLUSTERS + "." + BaseColumns._ID;
            public static final String SHARE_TYPE = Tables.CLUSTERS + "." + ClusterColumns.SHARE_TYPE;
        }
    }

    /**
     * Link table between clusters and friends with no _id column of its own. Each (cluster_id,
     * friend_id) pair can occur once; a second insert of the same pair is silently skipped by ON
     * CONFLICT IGNORE.
     */
    public interface ClusterFriendColumns {
        public static final String ATTACHED = "attached";
        public static final String SUGGESTED = "suggested";
        public static final String CLUSTER_ID = "cluster_id";
        public static final String FRIEND_ID = "friend_id";

        boolean isAttached();

        void setAttached(boolean attached);

        boolean isSuggested();

        void setSuggested(boolean suggested);

        long getClusterId();

        long getFriendId();

        /**
         * Prefixed with the cluster_friend table name so these columns stay unambiguous when the
         * link table is joined with friends or clusters.
         */
        static interface Qualified {
            public static final String ATTACHED = Tables.CLUSTER_FRIENDS + "." + ClusterFriendColumns.ATTACHED;
            public static final String SUGGESTED = Tables.CLUSTER_FRIENDS + "." + ClusterFriendColumns.SUGGESTED;
            public static final String CLUSTER_ID = Tables.CLUSTER_FRIENDS + "." + ClusterFriendColumns.CLUSTER_ID;
            public static final String FRIEND_ID = Tables.CLUSTER_FRIENDS + "." + ClusterFriendColumns.FRIEND_ID;
        }
    }

    /**
     * Link table between clusters and media with a per-link hidden flag. The (cluster_id,
     * media_id) pair is unique, and duplicates are ignored on insert.
     */
    public interface ClusterMediaColumns {
        public static final String MEDIA_HIDDEN = "media_hidden";
        public static final String MEDIA_ID = "media_id";
        public static final String CLUSTER_ID = "cluster_id";

        boolean isMediaHidden();

        void setMediaHidden(boolean mediaHidden);

        long getMediaId();

        long getClusterId();

        /**
         * Gives "cluster_media.media_id" for queries that also touch a table with its own media_id
         * column.
         */
        static interface Qualified {
            public static final String MEDIA_ID = Tables.CLUSTER_MEDIA + "." + ClusterMediaColumns.MEDIA_ID;
        }
    }

    /**
     * Column names and accessors for upload and download tracking rows. Each row ties one media id
     * to one transaction id; a repeated (media_id, transaction_id) pair is dropped on insert.
     */
    public interface FileTransferColumns extends BaseColumns {
        public static final String QUICK_KEY = "quick_key";
        public static final String TRANSFER_PROGRESS = "transfer_progress";
        public static final String TRANSFER_STATUS = "transfer_status";
        public static final String TRANSFER_TYPE = "transfer_type";
        public static final String MEDIA_ID = "media_id";
        public static final String TRANSACTION_ID = "transaction_id";

        String getQuickKey();

        void setQuickKey(String quickKey);

        /**
         * Backed by a column whose CHECK accepts only 0 to 100, so writing 101 or -1 makes the
         * update fail with a constraint error.
         */
        int getTransferProgress();

        void setTransferProgress(int transferProgress);

        TransferStatus getTransferStatus();

        void setTransferStatus(TransferStatus transferStatus);

        TransferType getTransferType();

        long getMediaId();

        long getTransactionId();

        /**
         * Every file_transfers column prefixed with the table name, for joins with media or
         * transactions, which also have _id and related id columns.
         */
        static interface Qualified {
            public static final String _ID = Tables.FILE_TRANSFERS + "." + BaseColumns._ID;
            public static final String QUICK_KEY = Tables.FILE_TRANSFERS + "." + FileTransferColumns.QUICK_KEY;
            public static final String TRANSFER_PROGRESS = Tables.FILE_TRANSFERS + "." + FileTransferColumns.TRANSFER_PROGRESS;
            public static final String TRANSFER_STATUS = Tables.FILE_TRANSFERS + "." + FileTransferColumns.TRANSFER_STATUS;
            public static final String TRANSFER_TYPE = Tables.FILE_TRANSFERS + "." + FileTransferColumns.TRANSFER_TYPE;
            public static final String MEDIA_ID = Tables.FILE_TRANSFERS + "." + FileTransferColumns.MEDIA_ID;
            public static final String TRANSACTION_ID = Tables.FILE_TRANSFERS + "." + FileTransferColumns.TRANSACTION_ID;

        }
    }

    /**
     * Column names and accessors for contacts. The two phone columns keep the original number in a
     * NOT NULL column next to a derived one, together with a counter of failed attempts. The SQL
     * names of the sanitized-number columns are spelled as in the strings, so queries must go
     * through these constants.
     */
    public interface FriendColumns extends BaseColumns {
        public static final String DISPLAY_NAME = "display_name";
        public static final String FIRST_NAME = "first_name";
        public static final String LAST_NAME = "last_name";
        public static final String FAVORITE = "favorite";
        public static final String POOL_USER = "pool_user";
        public static final String INVITED = "invited";
        public static final String RAW_PHONE_NUMBER = "raw_phone_number";
        public static final String SANITIZED_PHONE_NUMBER = "sanatized_phone_number";
        public static final String SANITIZE_ATTEMPT_ERROR_COUNT = "sanatize_attempt_error_count";
        public static final String LAST_SHARE_DATE = "last_share_date";
        public static final String SHARE_COUNT = "share_count";
        public static final String CONTACT_KEY = "contact_key";
        /**
         * Declared UNIQUE ON CONFLICT IGNORE with a default of -1, so only one friend row can keep
         * the default. A second insert that omits local_id collides on -1 and is silently skipped.
         */
        public static final String LOCAL_ID = "local_id";

        String getDisplayName();

        void setDisplayName(String displayName);

        String getFirstName();

        void setFirstName(String firstName);

        String getLastName();

        void setLastName(String lastName);

        boolean isFavorite();

        void setFavorite(boolean favorite);

        boolean isPoolUser();

        void setPoolUser(boolean poolUser);

        boolean isInvited();

        void setInvited(boolean invited);

        String getRawPhoneNumber();

        void setRawPhoneNumber(String rawPhoneNumber);

        String getSanitizedPhoneNumber();

        void setSanitizedPhoneNumber(String sanitizedPhoneNumber);

        int getSanitizeAttemptErrorCount();

        void setSanitizeAttemptErrorCount(int sanitizeAttemptErrorCount);

        long getLastShareDate();

        void setLastShareDate(long lastShareDate);

        int getShareCount();

        void setShareCount(int shareCount);

        String getContactKey();

        void setContactKey(String contactKey);

        long getLocalId();

        void setLocalId(long localId);

        /**
         * Prefixed forms of every friends column, for the cluster_friend and transaction_friend
         * joins, where names such as _id need to point at the friends table explicitly.
         */
        static interface Qualified extends BaseColumns {
            public static final String _ID = Tables.FRIENDS + "." + BaseColumns._ID;
            public static final String DISPLAY_NAME = Tables.FRIENDS + "." + FriendColumns.DISPLAY_NAME;
            public static final String FIRST_NAME = Tables.FRIENDS + "." + FriendColumns.FIRST_NAME;
            public static final String LAST_NAME = Tables.FRIENDS + "." + FriendColumns.LAST_NAME;
            public static final String FAVORITE = Tables.FRIENDS + "." + FriendColumns.FAVORITE;
            public static final String POOL_USER = Tables.FRIENDS + "." + FriendColumns.POOL_USER;
            public static final String INVITED = Tables.FRIENDS + "." + FriendColumns.INVITED;
            public static final String RAW_PHONE_NUMBER = Tables.FRIENDS + "." + FriendColumns.RAW_PHONE_NUMBER;
            public static final String SANITIZED_PHONE_NUMBER = Tables.FRIENDS + "." + FriendColumns.SANITIZED_PHONE_NUMBER;
            public static final String SANITIZE_ATTEMPT_ERROR_COUNT = Tables.FRIENDS + "." + FriendColumns.SANITIZE_ATTEMPT_ERROR_COUNT;
            public static final String LAST_SHARE_DATE = Tables.FRIENDS + "." + FriendColumns.LAST_SHARE_DATE;
            public static final String SHARE_COUNT = Tables.FRIENDS + "." + FriendColumns.SHARE_COUNT;
            public static final String CONTACT_KEY = Tables.FRIENDS + "." + FriendColumns.CONTACT_KEY;
            public static final String LOCAL_ID = Tables.FRIENDS + "." + FriendColumns.LOCAL_ID;
        }
    }

    /**
     * Column names and accessors for a location fix and its reverse-geocoded address parts. The
     * table constrains latitude to -90..90, longitude to -180..180 and epoch_time to values of 0
     * or more, and rejects rows that break those ranges.
     */
    public interface LocationInformationColumns extends BaseColumns {
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String ACCURACY = "accuracy";
        public static final String SPEED = "speed";
        public static final String BEARING = "bearing";
        public static final String EPOCH_TIME = "epoch_time";
        public static final String ALTITUDE = "altitude";
        public static final String REPORT_SENT = "report_sent";
        /**
         * Stored as a 0 or 1 flag read through hasMedia, separate from the media_id link column
         * below.
         */
        public static final String MEDIA = "media";
        public static final String SPECIFIC_ADDRESS = "specific_address";
        public static final String STREET_OR_NEIGHBORHOOD = "street_or_neighborhood";
        public static final String TOWN_OR_VILLAGE = "town_or_village";
        public static final String DISTRICT_OR_CITY = "district_or_city";
        public static final String LARGE_GEOGRAPHIC_AREA = "large_geographic_area";
        /**
         * Both this and MEDIA_ID are UNIQUE but default to NULL. SQLite treats each NULL as
         * distinct, so many rows may leave them unset, while any one cluster or media id can be
         * attached to at most one location row.
         */
        public static final String CLUSTER_ID = "cluster_id";
        public static final String MEDIA_ID = "media_id";

        double getLatitude();

        void setLatitude(double latitude);

        double getLongitude();

        void setLongitude(double longitude);

        float getAccuracy();

        void setAccuracy(float accuracy);

        float getSpeed();

        void setSpeed(float speed);

        float getBearing();

        void setBearing(float speed);

        long getEpochTime();

        void setEpochTime(long epochTime);

        double getAltitude();

        void setAltitude(double altitude);

        boolean isReportSent();

        void setReportSent(boolean reportSent);

        boolean hasMedia();

        String getSpecificAddress();

        void setSpecificAddress(String specificAddress);

        String getStreetOrNeighborhood();

        void setStreetOrNeighborhood(String specificAddress);

        String getTownOrVillage();

        void setTownOrVillage(String townOrVillage);

        String getDistrictOrCity();

        void setDistrictOrCity(String districtOrCity);

        String getLargeGeographicArea();

        void setLargeGeographicArea(String largeGeographicArea);

        long getClusterId();

        void setClusterId(long clusterId);

        long getMediaId();

        void setMediaId(long mediaId);
    }

    /**
     * Column names and accessors for media rows, combining the _id key with the thumbnail columns.
     * CLUSTER_ID, LOCATION_INFORMATION_ID and METADATA_ID hold ids of rows in other tables and
     * default to -1 when not supplied.
     */
    public interface MediaColumns extends BaseColumns, ThumbnailColumns {
        public static final String CREATED_DATE = "created_date";
        public static final String SHA_256_HASH = "sha_256_hash";
        public static final String BLACKLISTED = "blacklisted";
        public static final String LOCAL = "local";
        public static final String MEDIA_TYPE = "media_type";
        public static final String PATH_TO_MEDIA = "path_to_media";
        public static final String QUICK_KEY = "quick_key";
        public static final String CLUSTER_ID = "cluster_id";
        public static final String LOCAL_ID = "local_id";
        public static final String LOCATION_INFORMATION_ID = "location_information_id";
        public static final String METADATA_ID = "metadata_id";

        long getCreatedDate();

        String getSha256Hash();

        void setSha256Hash(String sha256Hash);

        boolean isBlacklisted();

        void setBlacklisted(boolean blacklisted);

        boolean isLocal();

        MediaType getMediaType();

        String getPathToMedia();

        String getQuickKey();

        void setQuickKey(String quickKey);

        long getClusterId();

        void setClusterId(long clusterId);

        long getLocalId();

        void setLocalId(long localId);

        long getLocationInformationId();

        void setLocationInformationId(long locationInformationId);

        long getMetadataId();

        void setMetadataId(long metadataId);

        /**
         * Prefixed media columns. LOCAL_ID is needed in METADATA_JOIN_MEDIA, because the metadata
         * table has a column with the same name.
         */
        static interface Qualified {
            public static final String _ID = Tables.MEDIA + "." + BaseColumns._ID;
            public static final String CREATED_DATE = Tables.MEDIA + "." + MediaColumns.CREATED_DATE;
            public static final String SHA_256_HASH = Tables.MEDIA + "." + MediaColumns.SHA_256_HASH;
            public static final String BLACKLISTED = Tables.MEDIA + "." + MediaColumns.BLACKLISTED;
            public static final String LOCAL = Tables.MEDIA + "." + MediaColumns.LOCAL;
            public static final String MEDIA_TYPE = Tables.MEDIA + "." + MediaColumns.MEDIA_TYPE;
            public static final String PATH_TO_MEDIA = Tables.MEDIA + "." + MediaColumns.PATH_TO_MEDIA;
            public static final String QUICK_KEY = Tables.MEDIA + "." + MediaColumns.QUICK_KEY;
            public static final String CLUSTER_ID = Tables.MEDIA + "." + MediaColumns.CLUSTER_ID;
            public static final String LOCAL_ID = Tables.MEDIA + "." + MediaColumns.LOCAL_ID;
            public static final String LOCATION_INFORMATION_ID = Tables.MEDIA + "." + MediaColumns.LOCATION_INFORMATION_ID;
            public static final String METADATA_ID = Tables.MEDIA + "." + MediaColumns.METADATA_ID;
        }
    }

    /**
     * Column names and accessors for per-item capture metadata. local_id is unique with ON
     * CONFLICT REPLACE, so inserting a row whose local_id already exists deletes the old row and
     * stores the new one under a new _id.
     */
    public interface MetadataColumns extends BaseColumns {
        public static final String LOCAL_ID = "local_id";
        public static final String MAKE = "make";
        public static final String MODEL = "model";
        public static final String FLASH = "flash";
        public static final String ADDED_DATE = "added_date";
        public static final String MODIFIED_DATE = "modified_date";
        public static final String WIDTH = "width";
        public static final String HEIGHT = "height";
        public static final String ORIENTATION = "orientation";
        public static final String FRONT_FACING = "front_facing";
        public static final String FACE_COUNT = "face_count";
        public static final String PROCESSING_STATUS = "processing_status";

        long getLocalId();

        String getMake();

        String getModel();

        boolean hasFlash();

        long getAddedDate();

        long getModifiedDate();

        int getWidth();

        int getHeight();

        int getOrientation();

        boolean isFrontFacing();

        int getFaceCount();

        void setFaceCount(int faceCount);

        int getProcessingStatus();

        void setProcessingStatus(int processingStatus);

        /**
         * Gives "metadata.local_id", the left side of the METADATA_JOIN_MEDIA condition.
         */
        static interface Qualified {
            public static final String LOCAL_ID = Tables.METADATA + "." + MetadataColumns.LOCAL_ID;
        }
    }

    /**
     * Link table between transactions and media, plus one extra id column per link. The
     * (transaction_id, media_id) pair is unique and duplicates are ignored, so a repeat insert
     * does not overwrite download_manager_id; only an update changes it.
     */
    public interface TransactionMediaColumns {
        public static final String MEDIA_ID = "media_id";
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String DOWNLOAD_MANAGER_ID = "download_manager_id";

        long getMediaId();

        long getTransactionId();

        long getDownloadManagerId();

        void setDownloadManagerId(long downloadManagerId);

        /**
         * Prefixed link columns, for queries that combine this table with media or transactions.
         */
        static interface Qualified {
            public static final String MEDIA_ID = Tables.TRANSACTION_MEDIA + "." + TransactionMediaColumns.MEDIA_ID;
            public static final String TRANSACTION_ID = Tables.TRANSACTION_MEDIA + "." + TransactionMediaColumns.TRANSACTION_ID;
        }
    }

    /**
     * Column names and accessors for share transactions. Its flags are 0 or 1 under CHECK
     * constraints, and cluster_id defaults to -1 when not given. Unlike in clusters, share
     * direction and type here may be NULL.
     */
    public interface TransactionColumns extends BaseColumns {
        public static final String FOLDER_KEY = "folder_key";
        public static final String MESSAGE_SENT = "message_sent";
        public static final String READ = "read";
        public static final String DISMISSED = "dismissed";
        public static final String FOLDER_SHARED = "folder_shared";
        public static final String SHARE_DATE = "share_date";
        public static final String SHARE_DIRECTION = "share_direction";
        public static final String SHARE_TYPE = "share_type";
        public static final String TRANSACTION_STATUS = "transaction_status";
        public static final String CLUSTER_ID = "cluster_id";

        String getFolderKey();

        void setFolderKey(String folderKey);

        boolean isMessageSent();

        void setMessageSent(boolean messageSent);

        boolean isRead();

        void setRead(boolean read);

        boolean isDismissed();

        void setDismissed(boolean dismissed);

        boolean isFolderShared();

        void setFolderShared(boolean folderShared);

        long getShareDate();

        ShareDirection getShareDirection();

        ShareType getShareType();

        TransactionStatus getTransactionStatus();

        void setTransactionStatus(TransactionStatus transactionStatus);

        long getClusterId();
    }

    /**
     * Link table between transactions and friends with no _id; each (transaction_id, friend_id)
     * pair is stored once and repeats are ignored.
     */
    public interface TransactionFriendColumns {
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String FRIEND_ID = "friend_id";

        long getTransactionId();

        long getFriendId();

        /**
         * Gives "transaction_friend.friend_id" for use next to the friends table in joins.
         */
        static interface Qualified {
            public static final String FRIEND_ID = Tables.TRANSACTION_FRIEND + "." + TransactionFriendColumns.FRIEND_ID;
        }
    }

    /**
     * Column names and accessors for announcement rows tied to a cluster id. state_timestamp has a
     * CHECK of 0 or more, so a negative timestamp makes the write fail.
     */
    public interface AnnouncementColumns extends BaseColumns {
        public static final String CLUSTER_ID = "cluster_id";
        public static final String CATEGORY = "category";
        public static final String STATE = "state";
        public static final String STATE_TIMESTAMP = "state_timestamp";

        long getClusterId();

        int getCategory();

        int getState();

        void setState(int state);

        long getStateTimestamp();

        void setStateTimestamp(long timestamp);

        /**
         * TYPE and TYPE_TIMESTAMP prefix the state and state_timestamp columns, not columns of
         * their own, and CLUSTER_ID and CATEGORY prefix the columns of the same names.
         */
        static interface Qualified {
            public static final String CLUSTER_ID = Tables.ANNOUNCEMENTS + "." + AnnouncementColumns.CLUSTER_ID;
            public static final String CATEGORY = Tables.ANNOUNCEMENTS + "." + AnnouncementColumns.CATEGORY;
            public static final String TYPE = Tables.ANNOUNCEMENTS + "." + AnnouncementColumns.STATE;
            public static final String TYPE_TIMESTAMP = Tables.ANNOUNCEMENTS + "." + AnnouncementColumns.STATE_TIMESTAMP;
        }
    }

    /**
     * Column names and accessors for cached notification entries. actor, resource,
     * broadcast_class, message_template and json_message are NOT NULL, so an insert missing any of
     * them fails. A repeat of the same (actor, resource, timestamp) triple is ignored.
     */
    public interface GetCacheResultColumns extends BaseColumns {
        public static final String ACTOR = "actor";
        public static final String TIMESTAMP = "timestamp";
        public static final String RESOURCE = "resource";
        public static final String BROADCAST_CLASS = "broadcast_class";
        public static final String MESSAGE_TEMPLATE = "message_template";
        public static final String JSON_MESSAGE = "json_message";
        public static final String INCOMING_CARD_CREATED = "incoming_card_created";

        String getActor();

        long getTimestamp();

        String getResource();

        String getBroadcastClass();

        String getMessageTemplate();

        String getJsonMessage();

        void setIncomingCardCreated(boolean cardCreated);

        boolean isIncomingCardCreated();
    }

    /**
     * Table names shared by onCreate, onUpgrade and the join strings. Interface fields are
     * implicitly public static final, so these need no modifiers. Renaming one turns existing data
     * in the old table invisible, and onUpgrade would not drop the old table either.
     */
    public interface Tables {
        String CLUSTERS = "clusters";
        String CLUSTER_FRIENDS = "cluster_friend";
        String CLUSTER_MEDIA = "cluster_media";
        String FILE_TRANSFERS = "file_transfers";
        String FRIENDS = "friends";
        String LOCATIONS = "location_information";
        String MEDIA = "media";
        String ANNOUNCEMENTS = "local_cluster_notifications";
        String METADATA = "metadata";
        String TRANSACTIONS = "transactions";
        String TRANSACTION_FRIEND = "transaction_friend";
        String TRANSACTION_MEDIA = "transaction_media";
        String NOTIFICATIONS = "mediafire_notifications_cache";

        /**
         * Expands to "cluster_friend JOIN friends ON friend_id = _id". The bare names resolve
         * because only cluster_friend has friend_id and only friends has _id; the
         * transaction_friend join relies on the same split.
         */
        String CLUSTER_FRIEND_JOIN_FRIEND = CLUSTER_FRIENDS + " JOIN " + FRIENDS + " ON " + ClusterFriendColumns.FRIEND_ID + " = " + FriendColumns._ID;
        String TRANSACTION_FRIEND_JOIN_FRIEND = TRANSACTION_FRIEND + " JOIN " + FRIENDS + " ON " + TransactionFriendColumns.FRIEND_ID + " = " + FriendColumns._ID;

        /**
         * Expands to "cluster_media JOIN media ON media_id = _id". Bare names work because the
         * media table has no media_id column and the link table has no _id; the transaction_media
         * join relies on the same split.
         */
        String CLUSTER_MEDIA_JOIN_MEDIA = CLUSTER_MEDIA + " JOIN " + MEDIA + " ON " + ClusterMediaColumns.MEDIA_ID + " = " + MediaColumns._ID;
        String TRANSACTION_MEDIA_JOIN_MEDIA = TRANSACTION_MEDIA + " JOIN " + MEDIA + " ON " + TransactionMediaColumns.MEDIA_ID + " = " + MediaColumns._ID;

        /**
         * Both tables have a local_id column, so the condition uses the qualified names and
         * expands to "metadata.local_id = media.local_id". A bare local_id here would make SQLite
         * report an ambiguous column.
         */
        String METADATA_JOIN_MEDIA = METADATA + " JOIN " + MEDIA + " ON " + MetadataColumns.Qualified.LOCAL_ID + " = " + MediaColumns.Qualified.LOCAL_ID;
    }

    /**
     * CREATE TABLE statements executed by onCreate and, for announcements and metadata, by
     * handleUpgrade. A column added here reaches existing installs only through a new migration
     * step or the full drop in onUpgrade, because IF NOT EXISTS skips tables that already exist.
     */
    public interface TableDefinitions {
        /**
         * share_direction and share_type are NOT NULL with no default, so every insert into
         * clusters must supply both, while every other column falls back to NULL, 0 or -1.
         */
        String CLUSTER = "CREATE TABLE IF NOT EXISTS " + Tables.CLUSTERS + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + ClusterColumns.TITLE + " TEXT, "
            + ClusterColumns.SUBTITLE + " TEXT, "
            + ClusterColumns.START_DATE + " INTEGER DEFAULT 0, "
            + ClusterColumns.END_DATE + " INTEGER DEFAULT 0, "
            + ClusterColumns.AVERAGE_DATE + " INTEGER DEFAULT 0, "
            + ClusterColumns.SHARE_DATE + " INTEGER DEFAULT 0, "
            + ClusterColumns.SHARE_DIRECTION + " TEXT NOT NULL, "
            + ClusterColumns.SHARE_TYPE + " TEXT NOT NULL, "
            + ClusterColumns.FOLDER_KEY + " TEXT, "
            + ClusterColumns.CONTACT_KEY + " TEXT, "
            + ClusterColumns.READ + " INTEGER DEFAULT 0 CHECK(" + ClusterColumns.READ + " = 1 OR " + ClusterColumns.READ + " = 0), "
            + ClusterColumns.DISMISSED + " INTEGER DEFAULT 0 CHECK(" + ClusterColumns.DISMISSED + " = 1 OR " + ClusterColumns.DISMISSED + " = 0), "
            + ClusterColumns.LAST_FETCH_JUNCTURE_DATE + " INTEGER DEFAULT 0, "
            + ClusterColumns.LOCATION_INFORMATION_ID + " INTEGER DEFAULT -1, "
            + ClusterColumns.LOCAL_ID + " INTEGER DEFAULT -1"
            + ");";

        /**
         * Without an _id column the pair constraint is the only key. A duplicate insert leaves the
         * existing attached and suggested values unchanged, because IGNORE skips the new row.
         */
        String CLUSTER_FRIEND = "CREATE TABLE IF NOT EXISTS " + Tables.CLUSTER_FRIENDS + " ("
            + ClusterFriendColumns.ATTACHED + " INTEGER DEFAULT 0 CHECK (" + ClusterFriendColumns.ATTACHED + " = 1 OR " + ClusterFriendColumns.ATTACHED + " = 0), "
            + ClusterFriendColumns.SUGGESTED + " INTEGER DEFAULT 0 CHECK (" + ClusterFriendColumns.SUGGESTED + " = 1 OR " + ClusterFriendColumns.SUGGESTED + " = 0), "
            + ClusterFriendColumns.CLUSTER_ID + " INTEGER DEFAULT -1, "
            + ClusterFriendColumns.FRIEND_ID + " INTEGER DEFAULT -1, "
            + "UNIQUE (" + ClusterFriendColumns.CLUSTER_ID + ", " + ClusterFriendColumns.FRIEND_ID + ") ON CONFLICT IGNORE"
            + ");";

        /**
         * The unique pair is declared as (cluster_id, media_id), so a media item can be linked to
         * many clusters but only once to each.
         */
        String CLUSTER_MEDIA = "CREATE TABLE IF NOT EXISTS " + Tables.CLUSTER_MEDIA + " ("
            + ClusterMediaColumns.MEDIA_HIDDEN + " INTEGER DEFAULT 0 CHECK(" + ClusterMediaColumns.MEDIA_HIDDEN + " = 1 OR " + ClusterMediaColumns.MEDIA_HIDDEN + " = 0), "
            + ClusterMediaColumns.MEDIA_ID + " INTEGER DEFAULT -1, "
            + ClusterMediaColumns.CLUSTER_ID + " INTEGER DEFAULT -1, "
            + "UNIQUE (" + ClusterMediaColumns.CLUSTER_ID + ", " + ClusterMediaColumns.MEDIA_ID + ") ON CONFLICT IGNORE"
            + ");";

        /**
         * Progress defaults to 0 and stays within 0..100 by CHECK. Status and type are free TEXT
         * with no constraint at the SQL level.
         */
        String FILE_TRANSFER = "CREATE TABLE IF NOT EXISTS " + Tables.FILE_TRANSFERS + " ("
            + BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
            + FileTransferColumns.QUICK_KEY + " TEXT, "
            + FileTransferColumns.TRANSFER_PROGRESS + " INTEGER DEFAULT 0 CHECK(" + FileTransferColumns.TRANSFER_PROGRESS + " >= 0 AND " + FileTransferColumns.TRANSFER_PROGRESS + " <= 100), "
            + FileTransferColumns.TRANSFER_STATUS + " TEXT, "
            + FileTransferColumns.TRANSFER_TYPE + " TEXT, "
            + FileTransferColumns.MEDIA_ID + " INTEGER DEFAULT -1, "
            + FileTransferColumns.TRANSACTION_ID + " INTEGER DEFAULT -1, "
            + "UNIQUE (" + FileTransferColumns.MEDIA_ID + ", " + FileTransferColumns.TRANSACTION_ID + ") ON CONFLICT IGNORE"
            + ");";

        /**
         * raw_phone_number is NOT NULL, so every friend row needs a number. The uniqueness on
         * local_id is the only conflict rule in this table; two rows may share a display name or
         * phone number.
         */
        String FRIEND = "CREATE TABLE IF NOT EXISTS " + Tables.FRIENDS + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + FriendColumns.DISPLAY_NAME + " TEXT, "
            + FriendColumns.FIRST_NAME + " TEXT, "
            + FriendColumns.LAST_NAME + " TEXT, "
            + FriendColumns.FAVORITE + " TEXT DEFAULT 0 CHECK(" + FriendColumns.FAVORITE + " = 1 OR " + FriendColumns.FAVORITE + " = 0), "
            + FriendColumns.POOL_USER + " INTEGER DEFAULT 0 CHECK(" + FriendColumns.POOL_USER + " = 1 OR " + FriendColumns.POOL_USER + " = 0), "
            + FriendColumns.INVITED + " INTEGER DEFAULT 0 CHECK(" + FriendColumns.INVITED + " = 1 OR " + FriendColumns.INVITED + " = 0), "
            + FriendColumns.RAW_PHONE_NUMBER + " TEXT NOT NULL, "
            + FriendColumns.SANITIZED_PHONE_NUMBER + " TEXT, "
            + FriendColumns.SANITIZE_ATTEMPT_ERROR_COUNT + " INTEGER DEFAULT 0, "
            + FriendColumns.LAST_SHARE_DATE + " INTEGER DEFAULT 0, "
            + FriendColumns.SHARE_COUNT + " INTEGER DEFAULT 0, "
            + FriendColumns.CONTACT_KEY + " TEXT, "
            + FriendColumns.LOCAL_ID + " INTEGER DEFAULT -1 UNIQUE ON CONFLICT IGNORE"
            + ");";

        /**
         * Address parts are plain nullable TEXT with no constraint. Only the coordinates and
         * epoch_time are range-checked, and the two link columns accept NULL for rows not tied to
         * a cluster or a media item.
         */
        String LOCATION_INFORMATION = "CREATE TABLE IF NOT EXISTS " + Tables.LOCATIONS + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + LocationInformationColumns.LATITUDE + " REAL NOT NULL CHECK(" + LocationInformationColumns.LATITUDE + " >= -90 AND " + LocationInformationColumns.LATITUDE + " <= 90), "
            + LocationInformationColumns.LONGITUDE + " REAL NOT NULL CHECK(" + LocationInformationColumns.LONGITUDE + " >= -180 AND " + LocationInformationColumns.LONGITUDE + " <= 180), "
            + LocationInformationColumns.ACCURACY + " REAL DEFAULT 0, "
            + LocationInformationColumns.SPEED + " REAL DEFAULT 0, "
            + LocationInformationColumns.BEARING + " REAL DEFAULT 0, "
            + LocationInformationColumns.EPOCH_TIME + " INTEGER DEFAULT 0 CHECK(" + LocationInformationColumns.EPOCH_TIME + " >= 0), "
            + LocationInformationColumns.ALTITUDE + " REAL DEFAULT 0, "
            + LocationInformationColumns.REPORT_SENT + " INTEGER DEFAULT 0 CHECK(" + LocationInformationColumns.REPORT_SENT + " = 1 OR " + LocationInformationColumns.REPORT_SENT + " = 0), "
            + LocationInformationColumns.MEDIA + " INTEGER DEFAULT 0 CHECK(" + LocationInformationColumns.MEDIA + " = 1 OR " + LocationInformationColumns.MEDIA + " = 0), "

            + LocationInformationColumns.SPECIFIC_ADDRESS + " TEXT, "
            + LocationInformationColumns.STREET_OR_NEIGHBORHOOD + " TEXT, "
            + LocationInformationColumns.TOWN_OR_VILLAGE + " TEXT, "
            + LocationInformationColumns.DISTRICT_OR_CITY + " TEXT, "
            + LocationInformationColumns.LARGE_GEOGRAPHIC_AREA + " TEXT, "
            + LocationInformationColumns.CLUSTER_ID + " INTEGER DEFAULT NULL UNIQUE, "
            + LocationInformationColumns.MEDIA_ID + " INTEGER DEFAULT NULL UNIQUE"
            + ");";

        /**
         * No UNIQUE constraint is declared, so the same path, hash or local_id can appear in
         * several media rows. created_date defaults to -1, while the flags default to 0.
         */
        String MEDIA = "CREATE TABLE IF NOT EXISTS " + Tables.MEDIA + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + MediaColumns.CREATED_DATE + " INTEGER DEFAULT -1, "
            + MediaColumns.SHA_256_HASH + " TEXT, "
            + MediaColumns.BLACKLISTED + " INTEGER DEFAULT 0 CHECK(" + MediaColumns.BLACKLISTED + " = 1 OR " + MediaColumns.BLACKLISTED + " = 0), "
            + MediaColumns.LOCAL + " INTEGER DEFAULT 0 CHECK(" + MediaColumns.LOCAL + " = 1 OR " + MediaColumns.LOCAL + " = 0), "
            + MediaColumns.MEDIA_TYPE + " TEXT, "
            + MediaColumns.PATH_TO_MEDIA + " TEXT, "
            + MediaColumns.QUICK_KEY + " TEXT, "
            + MediaColumns.CLUSTER_ID + " INTEGER DEFAULT -1, "
            + MediaColumns.LOCAL_ID + " INTEGER DEFAULT -1, "
            + MediaColumns.LOCATION_INFORMATION_ID + " INTEGER DEFAULT -1, "
            + MediaColumns.METADATA_ID + " INTEGER DEFAULT -1, "
            + MediaColumns.LOW_RESOLUTION_THUMBNAIL_DATA + " BLOB DEFAULT NULL, "
            + MediaColumns.LOW_RESOLUTION_THUMBNAIL_PATH + " TEXT DEFAULT NULL"
            + ");";

        /**
         * Also executed by handleUpgrade for versions 14 and 15, so any change here reaches
         * existing installs through that path as well as through onCreate.
         */
        String ANNOUNCEMENT = "CREATE TABLE IF NOT EXISTS " + Tables.ANNOUNCEMENTS + " ("
            + BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
            + AnnouncementColumns.CLUSTER_ID + " INTEGER DEFAULT -1, "
            + AnnouncementColumns.CATEGORY + " INTEGER DEFAULT 0, "
            + AnnouncementColumns.STATE + " INTEGER DEFAULT 0, "
            + AnnouncementColumns.STATE_TIMESTAMP + " INTEGER DEFAULT 0 CHECK (" + AnnouncementColumns.STATE_TIMESTAMP + " >= 0)"
            + ");";

        /**
         * The REPLACE rule on local_id means re-inserting metadata for the same item replaces the
         * whole row, including face_count and processing_status, rather than merging with the
         * stored values.
         */
        String METADATA = "CREATE TABLE IF NOT EXISTS " + Tables.METADATA + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + MetadataColumns.LOCAL_ID + " INTEGER DEFAULT -1, "
            + MetadataColumns.MAKE + " TEXT, "
            + MetadataColumns.MODEL + " TEXT, "
            + MetadataColumns.FLASH + " INTEGER DEFAULT 0 CHECK(" + MetadataColumns.FLASH + " = 1 OR " + MetadataColumns.FLASH + " = 0), "
            + MetadataColumns.ADDED_DATE + " INTEGER DEFAULT -1, "
            + MetadataColumns.MODIFIED_DATE + " INTEGER DEFAULT -1, "
            + MetadataColumns.WIDTH + " INTEGER DEFAULT 0, "
            + MetadataColumns.HEIGHT + " INTEGER DEFAULT 0, "
            + MetadataColumns.ORIENTATION + " INTEGER DEFAULT 0, "
            + MetadataColumns.FRONT_FACING + " INTEGER DEFAULT 0 CHECK(" + MetadataColumns.FRONT_FACING + " = 1 OR " + MetadataColumns.FRONT_FACING + " = 0), "
            + MetadataColumns.FACE_COUNT + " INTEGER DEFAULT 0, "
            + MetadataColumns.PROCESSING_STATUS + " INTEGER DEFAULT 0, "
            + "UNIQUE (" + MetadataColumns.LOCAL_ID + ") ON CONFLICT REPLACE"
            + ");";

        /**
         * Each boolean flag carries a CHECK limiting it to 0 or 1; the CHECK text is split across
         * lines only by string concatenation, which leaves the SQL unchanged.
         */
        String TRANSACTION = "CREATE TABLE IF NOT EXISTS " + Tables.TRANSACTIONS + " ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + TransactionColumns.FOLDER_KEY + " TEXT, "
            + TransactionColumns.FOLDER_SHARED + " INTEGER DEFAULT 0 CHECK(" + TransactionColumns.FOLDER_SHARED + " = 1 OR "
            + TransactionColumns.FOLDER_SHARED + " = 0), "
            + TransactionColumns.MESSAGE_SENT + " INTEGER DEFAULT 0 CHECK(" + TransactionColumns.MESSAGE_SENT + " = 1 OR "
            + TransactionColumns.MESSAGE_SENT + " = 0), "
            + TransactionColumns.READ + " INTEGER DEFAULT 0 CHECK(" + TransactionColumns.READ + " = 1 OR " + TransactionColumns.READ + " = 0), "
            + TransactionColumns.DISMISSED + " INTEGER DEFAULT 0 CHECK(" + TransactionColumns.DISMISSED + " = 1 OR "
            + TransactionColumns.DISMISSED + " = 0), "
            + TransactionColumns.SHARE_DATE + " INTEGER DEFAULT 0, "
            + TransactionColumns.SHARE_DIRECTION + " TEXT, "
            + TransactionColumns.SHARE_TYPE + " TEXT, "
            + TransactionColumns.TRANSACTION_STATUS + " TEXT, "
            + TransactionColumns.CLUSTER_ID + " INTEGER DEFAULT -1"
            + ");";

        /**
         * Both ids default to -1 and the pair is unique, so two inserts that omit both ids store
         * only one (-1, -1) row.
         */
        String TRANSACTION_FRIEND = "CREATE TABLE IF NOT EXISTS " + Tables.TRANSACTION_FRIEND + " ("
            + TransactionFriendColumns.TRANSACTION_ID + " INTEGER DEFAULT -1, "
            + TransactionFriendColumns.FRIEND_ID + " INTEGER DEFAULT -1, "
            + "UNIQUE (" + TransactionFriendColumns.TRANSACTION_ID + "," + TransactionFriendColumns.FRIEND_ID + ") ON CONFLICT IGNORE"
            + ");";

        /**
         * download_manager_id defaults to -1 until set through setDownloadManagerId; the
         * (transaction_id, media_id) pair ignores duplicate inserts.
         */
        String TRANSACTION_MEDIA = "CREATE TABLE IF NOT EXISTS " + Tables.TRANSACTION_MEDIA + " ("
            + TransactionMediaColumns.MEDIA_ID + " INTEGER DEFAULT -1, "
            + TransactionMediaColumns.TRANSACTION_ID + " INTEGER DEFAULT -1, "
            + TransactionMediaColumns.DOWNLOAD_MANAGER_ID + " INTEGER DEFAULT -1, "
            + "UNIQUE (" + TransactionMediaColumns.TRANSACTION_ID + ", " + TransactionMediaColumns.MEDIA_ID + ") ON CONFLICT IGNORE"
            + ");";

        /**
         * The three-column unique key (actor, resource, timestamp) skips the second of two
         * identical notifications. A difference in any one of the three values, such as a
         * timestamp one unit later, stores both rows.
         */
        String NOTIFICATIONS_CACHE = "CREATE TABLE IF NOT EXISTS " + Tables.NOTIFICATIONS + " ("
            + BaseColumns._ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
            + GetCacheResultColumns.ACTOR + " TEXT NOT NULL, "
            + GetCacheResultColumns.TIMESTAMP + " INTEGER DEFAULT 0 CHECK (" + GetCacheResultColumns.TIMESTAMP + " >= 0), "
            + GetCacheResultColumns.RESOURCE + " TEXT NOT NULL, "
            + GetCacheResultColumns.BROADCAST_CLASS + " TEXT NOT NULL, "
            + GetCacheResultColumns.MESSAGE_TEMPLATE + " TEXT NOT NULL, "
            + GetCacheResultColumns.JSON_MESSAGE + " INTEGER NOT NULL, "
            + GetCacheResultColumns.INCOMING_CARD_CREATED + " INTEGER DEFAULT 0 CHECK(" + GetCacheResultColumns.INCOMING_CARD_CREATED + " = 1 OR " + GetCacheResultColumns.INCOMING_CARD_CREATED + " = 0), "
            + "UNIQUE(" + GetCacheResultColumns.ACTOR + "," + GetCacheResultColumns.RESOURCE + ", " + GetCacheResultColumns.TIMESTAMP + ") ON CONFLICT IGNORE"
            + ");";
    }
}
