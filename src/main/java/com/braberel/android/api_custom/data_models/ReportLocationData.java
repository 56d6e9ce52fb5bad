/*
 * Holds one location sample for the location-report request. The coordinates and a timestamp in
 * whole seconds are fixed at construction, and altitude, a data map and a media flag can be set
 * afterwards. It defines no equals or hashCode, so instances compare by identity.
 */
package com.braberel.android.api_custom.data_models;

import java.util.Map;

/**
 * Data model wrapper for the ReportLocation API
 */
public class ReportLocationData {

    private final double longitude;
    private final double latitude;
    private final long epoch_time;
    private double altitude;
    private Map<String, Object> data;
    private boolean media;

    /**
     * The milliseconds are divided by 1000 with truncation, so 59999 ms is stored as 59 seconds.
     */
    public ReportLocationData(final double longitude, final double latitude, final long epoch_millis) {
        this.longitude = longitude;
        this.latitude = latitude;
        // convert to seconds
        this.epoch_time = epoch_millis / 1000;
    }

    public void setAltitude(final double altitude) {
        this.altitude = altitude;
    }

    public void setData(final Map<String, Object> data){
        this.data = data;
    }

    public void setMedia(final boolean media){
        this.media = media;
    }

    @Override
    public String toString() {
        return "ReportLocationData{" +
                "longitude=" + longitude +
                ", latitude=" + latitude +
                ", epoch_time=" + epoch_time +
                ", altitude=" + altitude +
                ", data=" + data +
                ", media=" + media +
                '}';
    }
}
