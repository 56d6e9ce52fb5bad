/*
 * Lists the possible transaction states. fromString does an exact, case-sensitive name match, so
 * "sent", null or unknown text return the default.
 */
package com.braberel.android.database.account;

public enum TransactionStatus {

    NEW, PROCESSING, UNSUCCESSFUL_MEDIA, SHARE_RESOURCES_FAILED,
    FOLDER_CREATION_FAILED, PARTIAL_SEND, SAVE_FAILURE, SENT, SAVED;

    public static TransactionStatus fromString(String value, TransactionStatus defaultValue) {
        for (TransactionStatus result : values()) {
            if (result.name().equals(value)) {
                return result;
            }
        }

        return defaultValue;
    }

}
