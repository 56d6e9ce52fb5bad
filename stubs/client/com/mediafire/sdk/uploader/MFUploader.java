/*
 * Stand-in for the maker's server SDK (com.mediafire.sdk), written from the app's callers only.
 */
package com.mediafire.sdk.uploader;

import com.mediafire.sdk.MFApiRequest;
import com.mediafire.sdk.MediaFireClient;
import com.mediafire.sdk.MediaFireException;
import com.mediafire.sdk.response_models.upload.UploadSimpleResponse;

import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs each scheduled upload on the executor: the file goes whole to /upload/simple.php (through
 * the client's uploadRequest) into the upload's folder, and the store hears queued, progress 0 and
 * 100, then finished with the new quick key and name, or apiError, fileIOException or sdkException.
 */
public class MFUploader {

    private final MediaFireClient client;
    private final MediaFireUploadStore store;
    private final PausableExecutor executor;

    /**
     * Files go in one request here, so the chunk size is not used.
     */
    public MFUploader(MediaFireClient client, MediaFireUploadStore store, PausableExecutor executor, int chunkSize) {
        this.client = client;
        this.store = store;
        this.executor = executor;
    }

    public void schedule(final MediaFireFileUpload upload) {
        store.uploadQueued(upload);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                upload(upload);
            }
        });
    }

    private void upload(MediaFireFileUpload upload) {
        try {
            store.uploadProgress(upload, 0);
            byte[] bytes = Files.readAllBytes(upload.getFile().toPath());
            Map<String, Object> query = new LinkedHashMap<>();
            query.put("folder_key", upload.getFolderKey());
            query.put("filename", upload.getFileName());
            Map<String, Object> headers = new LinkedHashMap<>();
            headers.put("Content-Type", "application/octet-stream");
            headers.put("x-filesize", upload.getFileSize());
            if (upload.getSha256Hash() != null) {
                headers.put("x-filehash", upload.getSha256Hash());
            }
            UploadSimpleResponse response = client.uploadRequest(
                    new MFApiRequest("/upload/simple.php", query, bytes, headers), UploadSimpleResponse.class);
            UploadSimpleResponse.Doupload doupload = response.getDoupload();
            // The store hears one upload's outcome at a time, as it counts a transaction's files on each.
            synchronized (store) {
                if (response.hasError() || doupload == null || doupload.getResult() != 0 || doupload.getQuickKey() == null) {
                    store.apiError(upload, response);
                } else {
                    store.uploadProgress(upload, 100);
                    store.uploadFinished(upload, doupload.getQuickKey(), doupload.getFilename());
                }
            }
        } catch (IOException e) {
            synchronized (store) {
                store.fileIOException(upload, e);
            }
        } catch (MediaFireException e) {
            synchronized (store) {
                store.sdkException(upload, e);
            }
        }
    }
}
