package com.braberel.android.api_custom.data_models;

import java.util.List;

/**
 * A juncture of /device/fetch_junctures.php: a time (epoch seconds) and the contact keys of the
 * people met then. Equal time and contacts make equal junctures, so sets drop duplicates.
 */
public class MediaFireJuncture {
    private long epoch_time;
    private List<String> contacts;

    /**
     * In seconds, like getEpochTimeSeconds.
     */
    public long getEpochTime() {
        return epoch_time;
    }

    public long getEpochTimeSeconds() {
        return epoch_time;
    }

    public List<String> getContacts() {
        return contacts;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MediaFireJuncture that = (MediaFireJuncture) o;

        if (epoch_time != that.epoch_time) return false;
        return !(contacts != null ? !contacts.equals(that.contacts) : that.contacts != null);
    }

    @Override
    public int hashCode() {
        int result = (int) (epoch_time ^ (epoch_time >>> 32));
        result = 31 * result + (contacts != null ? contacts.hashCode() : 0);
        return result;
    }
}
