package com.braberel.android.api_custom;

import com.mediafire.sdk.response_models.ApiResponse;
import com.mediafire.sdk.response_models.data_models.ContactModel;

/**
 * Reply of /contact/fetch.php. The contacts are left out for method=revision_only.
 */
public class ContactFetchResponse extends ApiResponse {
    private String hash;
    private long epoch;
    private ContactModel[] contacts;

    public String getHash() {
        return hash;
    }

    public long getEpoch() {
        return epoch;
    }

    public ContactModel[] getContacts() {
        return contacts;
    }
}
