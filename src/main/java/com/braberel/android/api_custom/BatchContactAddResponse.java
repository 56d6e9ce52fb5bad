package com.braberel.android.api_custom;

import com.braberel.android.api_custom.data_models.BatchContactAddResult;
import com.mediafire.sdk.response_models.ApiResponse;

/**
 * Reply of /contact/add.php: one result per contact sent.
 */
public class BatchContactAddResponse extends ApiResponse {
    private BatchContactAddResult[] results;

    public BatchContactAddResult[] getResults() {
        return results;
    }
}
