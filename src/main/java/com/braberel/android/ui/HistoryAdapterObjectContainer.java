/*
 * Bundles a ContentResolver and a Glide RequestManager, both fixed at construction, with an
 * ActivityViewInterface that can be set later, so an adapter can reach all three through one
 * object.
 */
package com.braberel.android.ui;

import android.content.ContentResolver;

import com.bumptech.glide.RequestManager;

/**
 * A class for aiding the Adapter hold reference to interfaces and Objects
 * it needs.
 */
public class HistoryAdapterObjectContainer {

    private final ContentResolver mContentResolver;
    private final RequestManager mRequestManager;
    /**
     * Not set by the constructor, so getActivityViewInterface returns null until setInterface has
     * been called.
     */
    private ActivityViewInterface mActivityViewInterface;

    public HistoryAdapterObjectContainer(ContentResolver contentResolver,
                                         RequestManager requestManager) {
        mContentResolver = contentResolver;
        mRequestManager = requestManager;
    }

    public ContentResolver getContentResolver() {
        return mContentResolver;
    }

    public RequestManager getRequestManager() {
        return mRequestManager;
    }


    public ActivityViewInterface getActivityViewInterface() {
        return mActivityViewInterface;
    }

    public void setInterface(ActivityViewInterface pInterface) {
        this.mActivityViewInterface = pInterface;
    }
}
