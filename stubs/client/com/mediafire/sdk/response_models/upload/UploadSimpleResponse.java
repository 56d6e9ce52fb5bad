/*
 * Stand-in for the maker's server SDK (com.mediafire.sdk), written from the app's callers only.
 */
package com.mediafire.sdk.response_models.upload;

import com.mediafire.sdk.response_models.ApiResponse;

/**
 * Reply of /upload/simple.php (used by the uploader).
 */
public class UploadSimpleResponse extends ApiResponse {
    private Doupload doupload;

    public Doupload getDoupload() {
        return doupload;
    }

    public static class Doupload {
        private int result;
        private String quickkey;
        private String filename;

        public int getResult() {
            return result;
        }

        public String getQuickKey() {
            return quickkey;
        }

        public String getFilename() {
            return filename;
        }
    }
}
