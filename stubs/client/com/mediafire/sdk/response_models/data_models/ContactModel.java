/*
 * Stand-in for the maker's server SDK (com.mediafire.sdk), written from the app's callers only.
 */
package com.mediafire.sdk.response_models.data_models;

/**
 * One contact from /contact/fetch.php; contact_type "mediafire" when the phone has an account.
 */
public class ContactModel {
    private String contact_key;
    private String contact_type;

    public String getContactKey() {
        return contact_key;
    }

    public String getContactType() {
        return contact_type;
    }
}
