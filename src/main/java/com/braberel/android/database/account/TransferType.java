/*
 * Two transfer directions; fromString returns the default for null or inexactly matching names.
 */
package com.braberel.android.database.account;

public enum TransferType {

    UPLOAD, DOWNLOAD;

    public static TransferType fromString(String value, TransferType defaultValue) {
        for (TransferType result : values()) {
            if (result.name().equals(value)) {
                return result;
            }
        }

        return defaultValue;
    }

}
