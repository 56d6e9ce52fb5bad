/*
 * Stand-in for the maker's server SDK (com.mediafire.sdk), written from the app's callers only.
 */
package com.mediafire.sdk.response_models.data_models;

/**
 * One file's links from /file/get_links.php.
 */
public class LinkModel {
    private String direct_download;

    public String getDirectDownloadLink() {
        return direct_download;
    }
}
