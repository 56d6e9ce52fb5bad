/*
 * Stand-in for the maker's server SDK (com.mediafire.sdk), written from the app's callers only.
 */
package com.mediafire.sdk.uploader;

import java.io.File;

/**
 * A local file to upload into a folder under a name.
 */
public interface MediaFireFileUpload extends MediaFireUpload {
    File getFile();

    String getFileName();

    String getFolderKey();

    long getFileSize();

    String getSha256Hash();

    enum ActionOnInAccount {
        UPLOAD_IF_NOT_IN_FOLDER
    }
}
