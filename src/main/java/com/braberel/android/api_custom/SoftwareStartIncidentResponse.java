package com.braberel.android.api_custom;

import com.mediafire.sdk.response_models.ApiResponse;

/**
 * Reply of /software/start_incident.php.
 */
public class SoftwareStartIncidentResponse extends ApiResponse {
    private String incident_id;

    public String getIncidentId() {
        return incident_id;
    }
}
