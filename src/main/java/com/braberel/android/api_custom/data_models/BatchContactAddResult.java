package com.braberel.android.api_custom.data_models;

/**
 * One result of /contact/add.php: the status, the uniqid sent with the contact and its new
 * contact key.
 */
public class BatchContactAddResult {
    private String status;
    private String uniqid;
    private String contact_key;

    public String getStatus() {
        return status;
    }

    public String getUniqid() {
        return uniqid;
    }

    public String getContactKey() {
        return contact_key;
    }
}
