package com.braberel.android.api_custom;

import com.braberel.android.api_custom.data_models.MediaFireDevice;
import com.mediafire.sdk.response_models.ApiResponse;

/**
 * Reply of /device/add_device.php.
 */
public class DeviceAddDeviceResponse extends ApiResponse {
    private MediaFireDevice device;

    public MediaFireDevice getDevice() {
        return device;
    }
}
