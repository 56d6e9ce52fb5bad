/*
 * Models a batch of location samples for the location-report request and serializes it with Gson.
 * Each Location is built from coordinates and a millisecond timestamp, and setters can add an
 * altitude, a free-form data map and a media flag. The Locations are collected into the list that
 * ReportLocation wraps. Both classes compare by value over every field, and ArrayList equality is
 * order-sensitive.
 */
package com.braberel.android.api_custom.data_models;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Map;

/**
 * Data model wrapper for the ReportLocation API
 */
public class ReportLocation {
    /**
     * Inner model for location info
     */
    public static class Location {

        private final double longitude;
        private final double latitude;
        private final long epoch_time;
        private double altitude;
        private Map<String, Object> data;
        private boolean media;

        /**
         * Integer division drops the sub-second part, so 1500 ms is stored as 1 and -1500 ms as
         * -1, because Java truncates toward zero.
         */
        public Location(final double longitude, final double latitude, final long epoch_millis) {
            this.longitude = longitude;
            this.latitude = latitude;
            // convert to seconds
            this.epoch_time = epoch_millis / 1000;
        }

        public void setAltitude(final double altitude) {
            this.altitude = altitude;
        }

        public void setData(final Map<String, Object> data) {
            this.data = data;
        }

        public void setMedia(final boolean media) {
            this.media = media;
        }

        @Override
        public String toString() {
            return "Location{" +
                    "longitude=" + longitude +
                    ", latitude=" + latitude +
                    ", epoch_time=" + epoch_time +
                    ", altitude=" + altitude +
                    ", data=" + data +
                    ", media=" + media +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Location location = (Location) o;

            // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which
            // agrees with the doubleToLongBits values hashed below.
            if (Double.compare(location.longitude, longitude) != 0) return false;
            if (Double.compare(location.latitude, latitude) != 0) return false;
            if (epoch_time != location.epoch_time) return false;
            if (Double.compare(location.altitude, altitude) != 0) return false;
            if (media != location.media) return false;
            return !(data != null ? !data.equals(location.data) : location.data != null);

        }

        @Override
        public int hashCode() {
            int result;
            long temp;
            temp = Double.doubleToLongBits(longitude);
            // Each double or long is folded into an int by XORing its high and low 32 bits, and
            // the fields are chained with the multiply-by-31 pattern in the same order equals
            // checks them.
            result = (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(latitude);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            result = 31 * result + (int) (epoch_time ^ (epoch_time >>> 32));
            temp = Double.doubleToLongBits(altitude);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            result = 31 * result + (data != null ? data.hashCode() : 0);
            result = 31 * result + (media ? 1 : 0);
            return result;
        }
    }

    /**
     * The list is held by reference and may be null; equals, hashCode and toString all handle
     * null.
     */
    public final ArrayList<Location> locations;

    public ReportLocation(final ArrayList<Location> locations) {
        this.locations = locations;
    }

    /**
     * Serializes the whole wrapper, so the result is a JSON object with a locations array field,
     * not a bare array. A default Gson leaves out null fields such as an unset data map.
     */
    public String toJsonArray() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return "ReportLocation{" +
                "locations=" + locations +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReportLocation that = (ReportLocation) o;

        return !(locations != null ? !locations.equals(that.locations) : that.locations != null);

    }

    @Override
    public int hashCode() {
        return locations != null ? locations.hashCode() : 0;
    }
}
