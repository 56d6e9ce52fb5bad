/*
 * Stand-in for the maker's server SDK (com.mediafire.sdk), written from the app's callers only.
 */
package com.mediafire.sdk.response_models.file;

import com.mediafire.sdk.response_models.ApiResponse;
import com.mediafire.sdk.response_models.data_models.LinkModel;

public class FileGetLinksResponse extends ApiResponse {
    private LinkModel[] links;

    public LinkModel[] getLinks() {
        return links;
    }
}
