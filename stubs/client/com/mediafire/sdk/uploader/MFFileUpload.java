/*
 * Stand-in for the maker's server SDK (com.mediafire.sdk), written from the app's callers only.
 */
package com.mediafire.sdk.uploader;

import java.io.File;

public class MFFileUpload implements MediaFireFileUpload {

    private final File file;
    private final String fileName;
    private final String folderKey;
    private final long fileSize;
    private final String sha256Hash;
    private long id;

    private MFFileUpload(Builder builder) {
        this.file = builder.file;
        this.fileName = builder.fileName;
        this.folderKey = builder.folderKey;
        this.fileSize = builder.fileSize;
        this.sha256Hash = builder.sha256Hash;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public String getFolderKey() {
        return folderKey;
    }

    @Override
    public long getFileSize() {
        return fileSize;
    }

    @Override
    public String getSha256Hash() {
        return sha256Hash;
    }

    @Override
    public String toString() {
        return "MFFileUpload{id=" + id + ", fileName=" + fileName + ", folderKey=" + folderKey + "}";
    }

    /**
     * The uploader here sends each file whole in one request, so the resumable flag and the action
     * on a file already in the account are accepted but change nothing.
     */
    public static class Builder {
        private final File file;
        private final String fileName;
        private final String folderKey;
        private long fileSize;
        private String sha256Hash;

        public Builder(File file, String fileName, String folderKey) {
            this.file = file;
            this.fileName = fileName;
            this.folderKey = folderKey;
            this.fileSize = file.length();
        }

        public Builder setActionOnInAccount(ActionOnInAccount actionOnInAccount) {
            return this;
        }

        public Builder setResumable(boolean resumable) {
            return this;
        }

        public Builder setFileSize(long fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public Builder setSha256Hash(String sha256Hash) {
            this.sha256Hash = sha256Hash;
            return this;
        }

        public MFFileUpload build() {
            return new MFFileUpload(this);
        }
    }
}
