/*
 * Stand-in for the maker's server SDK (com.mediafire.sdk), written from the app's callers only.
 */
package com.mediafire.sdk.uploader;

/**
 * An upload from a web address; the app never makes one, so only the type is needed.
 */
public interface MediaFireWebUpload extends MediaFireUpload {
}
