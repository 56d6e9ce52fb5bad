package com.braberel.android.api_custom;

import com.braberel.android.api_custom.data_models.MediaFireJuncture;
import com.mediafire.sdk.response_models.ApiResponse;

import java.util.List;

/**
 * Reply of /device/fetch_junctures.php.
 */
public class DeviceFetchJuncturesResponse extends ApiResponse {
    private List<MediaFireJuncture> junctures;

    public List<MediaFireJuncture> getJunctures() {
        return junctures;
    }
}
