/*
 * Stand-in for the maker's server SDK (com.mediafire.sdk), written from the app's callers only.
 */
package com.mediafire.sdk.uploader;

import com.mediafire.sdk.MediaFireException;
import com.mediafire.sdk.response_models.MediaFireApiResponse;

import java.io.IOException;

/**
 * Where the uploader reports what happens to each upload.
 */
public interface MediaFireUploadStore {
    void insert(MediaFireFileUpload upload);

    MediaFireUpload getNextUpload();

    void uploadQueued(MediaFireFileUpload upload);

    void polling(MediaFireFileUpload upload, int statusCode, String description);

    void uploadFinished(MediaFireFileUpload upload, String quickKey, String fileName);

    void pollingError(MediaFireFileUpload upload, int fileErrorCode, int resultCode, int statusCode, String description);

    void sdkException(MediaFireFileUpload upload, MediaFireException e);

    void fileIOException(MediaFireFileUpload upload, IOException e);

    void pollingInterrupted(MediaFireFileUpload upload, InterruptedException e);

    void pollingLimitExceeded(MediaFireFileUpload upload);

    void apiError(MediaFireFileUpload upload, MediaFireApiResponse response);

    void pollingReady(MediaFireFileUpload upload, String uploadKey);

    void checkFinished(MediaFireFileUpload upload);

    void uploadProgress(MediaFireFileUpload upload, double progress);

    void resumableFinishedWithoutAllUnitsReady(MediaFireFileUpload upload);

    void resumableUploadStarting(MediaFireFileUpload upload);

    void instantUploadStarting(MediaFireFileUpload upload);

    void insert(MediaFireWebUpload upload);

    void uploadQueued(MediaFireWebUpload upload);

    void polling(MediaFireWebUpload upload, int statusCode, String description);

    void uploadFinished(MediaFireWebUpload upload, String quickKey, String fileName);

    void pollingError(MediaFireWebUpload upload, int statusCode, int errorStatus, String description);

    void sdkException(MediaFireWebUpload upload, MediaFireException e);

    void pollingInterrupted(MediaFireWebUpload upload, InterruptedException e);

    void pollingLimitExceeded(MediaFireWebUpload upload);

    void pollingReady(MediaFireWebUpload upload, String uploadKey);
}
