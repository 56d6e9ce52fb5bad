package com.braberel.android.api_custom.data_models;

/**
 * One shared file in a share message: its quick key, revision, date (ms), sha256 hash and media
 * type. Gson writes and reads it by these field names.
 */
public class Attachment {
    private String quickkey;
    private String revision;
    private long date;
    private String hash;
    private String type;

    public Attachment(final String quickkey, final String revision, final long date,
            final String hash, final String type) {
        this.quickkey = quickkey;
        this.revision = revision;
        this.date = date;
        this.hash = hash;
        this.type = type;
    }

    public String getQuickKey() {
        return quickkey;
    }

    public long getDate() {
        return date;
    }

    public String getHash() {
        return hash;
    }
}
