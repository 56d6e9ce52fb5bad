/*
 * Stand-in for the maker's server SDK (com.mediafire.sdk), written from the app's callers only.
 */
package com.mediafire.sdk.uploader;

public interface MediaFireUpload {
    /** The caller's id for the upload (the app's FileTransfer row id). */
    long getId();
}
