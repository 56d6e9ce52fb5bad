/*
 * Stand-in for the maker's server SDK (com.mediafire.sdk), written from the app's callers only.
 */
package com.mediafire.sdk.response_models.folder;

import com.mediafire.sdk.response_models.ApiResponse;

public class FolderCreateResponse extends ApiResponse {
    private String folder_key;

    public String getFolderKey() {
        return folder_key;
    }
}
