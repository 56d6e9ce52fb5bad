/*
 * Represents one recorded position fix with its altitude, speed, bearing, accuracy and time. It
 * also keeps a report-sent flag, a media flag, five levels of resolved place names and optional
 * cluster and media ids. An instance comes from a platform Location when a fix arrives, from a
 * database row through the Cursor constructor or listFromCursor, from the Builder, or from a
 * Parcel, and getContentValues turns it back into a row. Both flags are kept as the integer 1 or
 * 0, and both ids use -1 for "none", which getContentValues writes as SQL NULL.
 */
package com.braberel.android.database.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import com.braberel.android.logging.AppLogger;
import com.braberel.android.util.BuilderPattern;

import java.util.ArrayList;
import java.util.List;

public class LocationInformation extends AccountRecord implements AccountDatabase.LocationInformationColumns {

    /**
     * Divisor that turns the nanosecond realtime of a fix into milliseconds: 5,000,000,000 ns /
     * 1,000,000 = 5,000 ms.
     */
    private static final long NANOS_PER_MILLI = 1000000L;

    private double latitude;
    private double longitude;
    private double altitude;
    private float speed;
    private float bearing;
    private float accuracy;
    /**
     * Wall-clock milliseconds of the fix itself; the Location constructor backdates the current
     * time by the age of the fix.
     */
    private long epochTime;

    /**
     * reportSent and media hold 1 or 0, and only 1 reads as true. media is final and fixed at
     * construction, while setReportSent can flip reportSent later.
     */
    private int reportSent;
    private final int media;

    /**
     * The place names are null until a setter, the Builder or a stored row supplies them.
     */
    private String specificAddress;
    private String streetOrNeighborhood;
    private String townOrVillage;
    private String districtOrCity;
    private String largeGeographicArea;

    /**
     * A value of -1 means no cluster or media is linked. When a row is written, any value below 1
     * becomes NULL.
     */
    private long clusterId;
    private long mediaId;

    private final AppLogger logger = new AppLogger(getClass().getSimpleName());


    //Cursor to AccountRecord POPO
    public LocationInformation(Cursor cursor) {
        // The superclass reads its own columns from the same row first, and the caller must
        // already have positioned the cursor on the row to read.
        super(cursor);

        // Each index is -1 when the query did not select that column. Numeric fields then fall
        // back to 0 and place names to null, so a partial projection still yields an object.
        int latitudeColumn = cursor.getColumnIndex("latitude");
        int longitudeColumn = cursor.getColumnIndex("longitude");
        int altitudeColumn = cursor.getColumnIndex("altitude");
        int speedColumn = cursor.getColumnIndex("speed");
        int bearingColumn = cursor.getColumnIndex("bearing");
        int accuracyColumn = cursor.getColumnIndex("accuracy");
        int epochTimeColumn = cursor.getColumnIndex("epoch_time");
        int reportSentColumn = cursor.getColumnIndex("report_sent");
        int mediaColumn = cursor.getColumnIndex("media");
        int specificAddressColumn = cursor.getColumnIndex("specific_address");
        int streetOrNeighborhoodColumn = cursor.getColumnIndex("street_or_neighborhood");
        int townOrVillageColumn = cursor.getColumnIndex("town_or_village");
        int districtOrCityColumn = cursor.getColumnIndex("district_or_city");
        int largeGeographicAreaColumn = cursor.getColumnIndex("large_geographic_area");
        int clusterIdColumn = cursor.getColumnIndex("cluster_id");
        int mediaIdColumn = cursor.getColumnIndex("media_id");

        this.latitude = latitudeColumn == -1 ? 0 : cursor.getDouble(latitudeColumn);
        this.longitude = longitudeColumn == -1 ? 0 : cursor.getDouble(longitudeColumn);
        this.altitude = altitudeColumn == -1 ? 0 : cursor.getDouble(altitudeColumn);
        this.speed = speedColumn == -1 ? 0 : cursor.getFloat(speedColumn);
        this.bearing = bearingColumn == -1 ? 0 : cursor.getFloat(bearingColumn);
        this.accuracy = accuracyColumn == -1 ? 0 : cursor.getFloat(accuracyColumn);
        this.epochTime = epochTimeColumn == -1 ? 0 : cursor.getLong(epochTimeColumn);
        this.reportSent = reportSentColumn == -1 ? 0 : cursor.getInt(reportSentColumn);
        this.media = mediaColumn == -1 ? 0 : cursor.getInt(mediaColumn);
        this.specificAddress = specificAddressColumn == -1 ? null : cursor.getString(specificAddressColumn);
        this.streetOrNeighborhood = streetOrNeighborhoodColumn == -1 ? null : cursor.getString(streetOrNeighborhoodColumn);
        this.townOrVillage = townOrVillageColumn == -1 ? null : cursor.getString(townOrVillageColumn);
        this.districtOrCity = districtOrCityColumn == -1 ? null : cursor.getString(districtOrCityColumn);
        this.largeGeographicArea = largeGeographicAreaColumn == -1 ? null : cursor.getString(largeGeographicAreaColumn);
        // The ids check isNull explicitly because getLong does not report a NULL column. Both NULL
        // and a missing column map to -1, so the value matches the "none" value the other
        // constructors use.
        this.clusterId = clusterIdColumn == -1 || cursor.isNull(clusterIdColumn) ? -1 : cursor.getLong(clusterIdColumn);
        this.mediaId = mediaIdColumn == -1 || cursor.isNull(mediaIdColumn) ? -1 : cursor.getLong(mediaIdColumn);
    }

    //Location to POPO
    public LocationInformation(Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.altitude = location.getAltitude();
        this.speed = location.getSpeed();
        this.bearing = location.getBearing();
        this.accuracy = location.getAccuracy();
        // Gives the time of the fix, not of this call. For example, if the current time is 50,000
        // ms and the fix is 3,000 ms old, epochTime becomes 47,000. Where the age cannot be
        // measured it is 0, so the current time is used.
        this.epochTime = System.currentTimeMillis() - getMillisSinceLocation(location);

        // A fresh fix starts unreported and without media, has no place names, and uses -1 for
        // both ids.
        this.reportSent = 0;
        this.media = 0;
        this.specificAddress = null;
        this.streetOrNeighborhood = null;
        this.townOrVillage = null;
        this.districtOrCity = null;
        this.largeGeographicArea = null;
        this.clusterId = -1;
        this.mediaId = -1;
    }

    //PrivatePOPO : Builder to POPO
    private LocationInformation(Builder builder) {
        this.latitude = builder.latitude;
        this.longitude = builder.longitude;
        this.altitude = builder.altitude;
        this.speed = builder.speed;
        this.bearing = builder.bearing;
        this.accuracy = builder.accuracy;
        this.epochTime = builder.epochTime;
        this.reportSent = builder.reportSent;
        this.media = builder.media;
        this.specificAddress = builder.specificAddress;
        this.streetOrNeighborhood = builder.streetOrNeighborhood;
        this.townOrVillage = builder.townOrVillage;
        this.districtOrCity = builder.districtOrCity;
        this.largeGeographicArea = builder.largeGeographicArea;
        this.clusterId = builder.clusterId;
        this.mediaId = builder.mediaId;

    }

    /**
     * Returns the age of the fix in milliseconds, measured on the elapsed-realtime clock so
     * wall-clock changes do not affect it. Location.getElapsedRealtimeNanos exists only from API
     * 17, which is the first level above JELLY_BEAN; on older levels the age is 0. Example:
     * elapsedRealtime 120,000 ms and a fix at 115,000,000,000 ns give 120,000 - 115,000 = 5,000
     * ms.
     */
    private long getMillisSinceLocation(Location location) {
        long millisSinceLocation = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            millisSinceLocation = SystemClock.elapsedRealtime () - (location.getElapsedRealtimeNanos() / NANOS_PER_MILLI); //millis elapsed since the location fix
        }
        return millisSinceLocation;
    }

    /**
     * Writes every field under its column name. The flags go in as 1 or 0 and the ids go in
     * conditionally, as below.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put("latitude", latitude);
        contentValues.put("longitude", longitude);
        contentValues.put("altitude", altitude);
        contentValues.put("speed", speed);
        contentValues.put("bearing", bearing);
        contentValues.put("accuracy", accuracy);
        contentValues.put("epoch_time", epochTime);
        contentValues.put("report_sent", reportSent);
        contentValues.put("media", media);
        contentValues.put("specific_address", specificAddress);
        contentValues.put("street_or_neighborhood", streetOrNeighborhood);
        contentValues.put("town_or_village", townOrVillage);
        contentValues.put("district_or_city", districtOrCity);
        contentValues.put("large_geographic_area", largeGeographicArea);
        // Ids below 1, which includes the -1 "none" value and 0, are stored as NULL. For example,
        // clusterId -1 writes NULL and clusterId 7 writes 7. A NULL read back by the Cursor
        // constructor becomes -1 again, so the "none" value survives the round trip.
        if(clusterId < 1){
            contentValues.putNull("cluster_id");
        } else{
            contentValues.put("cluster_id", clusterId);
        }

        if(mediaId < 1){
            contentValues.putNull("media_id");
        } else{
            contentValues.put("media_id", mediaId);
        }

        return contentValues;
    }


    /**
     * Getter and Setter *
     */

    @Override
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    @Override
    public double getAltitude() {
        return altitude;
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public float getBearing() {
        return bearing;
    }

    @Override
    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    @Override
    public float getAccuracy() {
        return accuracy;
    }

    @Override
    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    @Override
    public long getEpochTime() {
        return epochTime;
    }

    @Override
    public void setEpochTime(long epochTime) {
        this.epochTime = epochTime;
    }

    /**
     * Only the stored value 1 counts as true; any other integer gives false.
     */
    @Override
    public boolean isReportSent() {
        return reportSent == 1;
    }

    /**
     * Reads the media flag fixed at construction; this class has no setter for it.
     */
    @Override
    public boolean hasMedia() {
        return media == 1;
    }

    /**
     * Stored as 1 or 0 to match the report_sent column and the Parcel layout.
     */
    @Override
    public void setReportSent(boolean reportSent) {
        this.reportSent = reportSent ? 1 : 0;
    }

    @Override
    public String getSpecificAddress() {
        return specificAddress;
    }

    @Override
    public void setSpecificAddress(String specificAddress) {
        this.specificAddress = specificAddress;
    }

    @Override
    public String getStreetOrNeighborhood() {
        return streetOrNeighborhood;
    }

    @Override
    public void setStreetOrNeighborhood(String streetOrNeighborhood) {
        this.streetOrNeighborhood = streetOrNeighborhood;
    }

    @Override
    public String getTownOrVillage() {
        return townOrVillage;
    }

    @Override
    public void setTownOrVillage(String townOrVillage) {
        this.townOrVillage = townOrVillage;
    }

    @Override
    public String getDistrictOrCity() {
        return districtOrCity;
    }

    @Override
    public void setDistrictOrCity(String districtOrCity) {
        this.districtOrCity = districtOrCity;
    }

    @Override
    public String getLargeGeographicArea() {
        return largeGeographicArea;
    }

    @Override
    public void setLargeGeographicArea(String largeGeographicArea) {
        this.largeGeographicArea = largeGeographicArea;
    }

    @Override
    public long getClusterId() {
        return clusterId;
    }

    /**
     * Accepts any value. Values below 1 are written as NULL by getContentValues and come back from
     * a cursor as -1.
     */
    @Override
    public void setClusterId(long clusterId) {
        this.clusterId = clusterId;
    }

    @Override
    public long getMediaId() {
        return mediaId;
    }

    /**
     * The same rule as setClusterId applies: values below 1 are written as NULL and read back as
     * -1.
     */
    @Override
    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    /** End Getter Setters **/


    public static class Builder implements BuilderPattern<LocationInformation> {
        /**
         * Position, time and the media flag are final and are set only through the constructor.
         * The other fields are optional: numbers default to 0, names to null and ids to -1, the
         * same values the Location constructor uses.
         */
        private final double latitude;
        private final double longitude;
        private final long epochTime;
        private final int reportSent;
        private final int media;
        private float speed;
        private float bearing;
        private float accuracy;
        private double altitude;
        private String specificAddress;
        private String streetOrNeighborhood;
        private String townOrVillage;
        private String districtOrCity;
        private String largeGeographicArea;
        private long clusterId = -1;
        private long mediaId= -1;

        /**
         * reportSent is always 0, so every built record starts unreported; media becomes 1 or 0.
         */
        public Builder(double latitude, double longitude, long epochTime, boolean media) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.epochTime = epochTime;
            this.reportSent = 0;
            this.media = media ? 1 : 0;
        }

        public Builder speed(float speed) {
            this.speed = speed;
            return this;
        }

        public Builder bearing(float bearing) {
            this.bearing = bearing;
            return this;
        }

        public Builder accuracy(float accuracy) {
            this.accuracy = accuracy;
            return this;
        }

        public Builder altitude(double altitude) {
            this.altitude = altitude;
            return this;
        }

        public Builder specificAddress(String specificAddress) {
            this.specificAddress = specificAddress;
            return this;
        }

        public Builder streetOrNeighborhood(String streetOrNeighborhood) {
            this.streetOrNeighborhood = streetOrNeighborhood;
            return this;
        }

        public Builder townOrVillage(String townOrVillage) {
            this.townOrVillage = townOrVillage;
            return this;
        }

        public Builder districtOrCity(String districtOrCity) {
            this.districtOrCity = districtOrCity;
            return this;
        }

        public Builder largeGeographicArea(String largeGeographicArea) {
            this.largeGeographicArea = largeGeographicArea;
            return this;
        }

        /**
         * Pass a value of 1 or more to link a media item. The default -1, like 0, is written as
         * NULL.
         */
        public Builder mediaId(long mediaId){
            this.mediaId = mediaId;
            return this;
        }

        /**
         * Pass a value of 1 or more to link a cluster. Anything lower is written as NULL.
         */
        public Builder clusterId(long clusterId){
            this.clusterId = clusterId;
            return this;
        }

        @Override
        public LocationInformation build() {
            return new LocationInformation(this);
        }
    }


    /**
     * Writes the superclass part first, then the fields in a fixed order that the Parcel
     * constructor reads back one for one. The ids are written as they are, so -1 survives here,
     * whereas getContentValues turns it into NULL.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(altitude);
        dest.writeFloat(speed);
        dest.writeFloat(bearing);
        dest.writeFloat(accuracy);
        dest.writeLong(epochTime);
        dest.writeInt(reportSent);
        dest.writeInt(media);
        dest.writeString(specificAddress);
        dest.writeString(streetOrNeighborhood);
        dest.writeString(townOrVillage);
        dest.writeString(districtOrCity);
        dest.writeString(largeGeographicArea);
        dest.writeLong(clusterId);
        dest.writeLong(mediaId);
    }

    /**
     * Parcelable requires this; createFromParcel hands the parcel to the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<LocationInformation> CREATOR = new Parcelable.Creator<LocationInformation>() {
        @Override
        public LocationInformation createFromParcel(Parcel in) {
            return new LocationInformation(in);
        }

        @Override
        public LocationInformation[] newArray(int size) {
            return new LocationInformation[size];
        }
    };

    /**
     * Must read the same types in the same order as writeToParcel. For example, reading altitude
     * as a float would misplace every value after it.
     */
    private LocationInformation(Parcel parcel) {
        super(parcel);
        this.latitude = parcel.readDouble();
        this.longitude = parcel.readDouble();
        this.altitude = parcel.readDouble();
        this.speed = parcel.readFloat();
        this.bearing = parcel.readFloat();
        this.accuracy = parcel.readFloat();
        this.epochTime = parcel.readLong();
        this.reportSent = parcel.readInt();
        this.media = parcel.readInt();
        this.specificAddress = parcel.readString();
        this.streetOrNeighborhood = parcel.readString();
        this.townOrVillage = parcel.readString();
        this.districtOrCity = parcel.readString();
        this.largeGeographicArea = parcel.readString();
        this.clusterId = parcel.readLong();
        this.mediaId = parcel.readLong();
    }


    /**
     * Returns an empty list for a null cursor or one with no rows. It starts at the first row
     * whatever the cursor's position and does not close the cursor.
     */
    public static List<LocationInformation> listFromCursor(Cursor cursor) {
        List<LocationInformation> locationInformationList = new ArrayList<LocationInformation>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                locationInformationList.add(new LocationInformation(cursor));
            } while (cursor.moveToNext());
        }
        return locationInformationList;
    }

    @Override
    public String toString() {
        return "LocationInformation{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", altitude=" + altitude +
                ", speed=" + speed +
                ", bearing=" + bearing +
                ", accuracy=" + accuracy +
                ", epochTime=" + epochTime +
                ", reportSent=" + reportSent +
                ", specificAddress='" + specificAddress + '\'' +
                ", streetOrNeighborhood='" + streetOrNeighborhood + '\'' +
                ", townOrVillage='" + townOrVillage + '\'' +
                ", districtOrCity='" + districtOrCity + '\'' +
                ", largeGeographicArea='" + largeGeographicArea + '\'' +
                ", clusterId=" + clusterId +
                ", mediaId=" + mediaId +
                "} " + super.toString();
    }
}
