package com.braberel.android.util;

public final class LocationUtil {

    private LocationUtil() {}

    public static double convertExifLatToDecimal(final String lat, final String latRef) {
        if (lat == null) {
            // 1000 lies outside every valid coordinate, so isGeographicCoordinateValid rejects it.
            return 1000D;
        }
        // The input must be three rationals, "deg/den,min/den,sec/den". Fewer parts throw
        // ArrayIndexOutOfBoundsException.
        final String[] latSplit = lat.split(",");
        final double latDegrees = getDouble(latSplit[0]);
        final double latMinutes = getDouble(latSplit[1]);
        final double latSeconds = getDouble(latSplit[2]);
        // Example: "40/1,30/1,36/1" gives 40 + (1800 + 36) / 3600 = 40.51.
        double latDouble = latDegrees + (latMinutes * 60D + latSeconds) / 3600D;
        // Any reference containing "S" makes the value negative; a null reference leaves it
        // positive.
        if (latRef != null && latRef.contains("S")) {
            latDouble = -latDouble;
        }
        return latDouble;
    }

    public static double convertExifLonToDecimal(final String lon, final String lonRef) {
        if (lon == null) {
            return 1000D;
        }
        final String[] lonSplit = lon.split(",");
        final double lonDegrees = getDouble(lonSplit[0]);
        final double lonMinutes = getDouble(lonSplit[1]);
        final double lonSeconds = getDouble(lonSplit[2]);
        double lonDouble = lonDegrees + (lonMinutes * 60D + lonSeconds) / 3600D;
        // Any reference containing "W" makes the value negative; a null reference leaves it
        // positive.
        if (lonRef != null && lonRef.contains("W")) {
            lonDouble = -lonDouble;
        }
        return lonDouble;
    }

    private static double getDouble(String part) {
        final String[] split = part.split("/");
        final double toDouble = Double.parseDouble(split[0]);
        // A zero denominator yields Infinity or NaN rather than an exception; a missing '/' throws
        // ArrayIndexOutOfBoundsException.
        return toDouble / Double.parseDouble(split[1]);
    }

    /**
     * Haversine distance on a sphere of radius 6371 km. Inputs are in degrees.
     */
    public static double getDistanceInMeters(double lat1, double long1, double lat2, double long2) {
        // Radial distance
        final int R = 6371000; // meters
        final double dLat = Math.toRadians(lat2 - lat1);
        final double dLon = Math.toRadians(long2 - long1);
        lat1 = Math.toRadians(lat1);
        lat2 = Math.toRadians(lat2);
        final double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.sin(dLon / 2) * Math.sin(dLon / 2) * Math.cos(lat1) * Math.cos(lat2);
        final double c = 2 * Math.asin(Math.sqrt(a));
        return R * c;
    }

    /**
     * Logic to perform a first quick check on the coordinates we already read from EXIF
     * metadata. If latitude is not within -90/90 or longitude not within -180/180 we can discard them.
     *
     * @param latitude the latitude to check
     * @param longitude the longitude to check
     * @return 'true' when we can consider it valid and 'false' when we can discard it.
     */
    public static boolean isGeographicCoordinateValid(double latitude, double longitude) {

        boolean validCoordinates = true;

        // NaN fails both comparisons, so NaN coordinates count as invalid.
        if(!(Math.abs(latitude) <= 90.0 && Math.abs(longitude) <= 180.0)) {
            validCoordinates = false;
        }

        return validCoordinates;
    }

}
