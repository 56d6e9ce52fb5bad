package com.braberel.android.api_custom.data_models;

/**
 * The device entry of /device/add_device.php.
 */
public class MediaFireDevice {
    private int device_id;
    private String device_token;

    public int getDeviceId() {
        return device_id;
    }

    public String getDeviceToken() {
        return device_token;
    }
}
