/*
 * Bundles the objects that several card adapters share: a ContentResolver, a Glide RequestManager
 * and a SelectionStateManager fixed at construction, plus a recycled view pool and two card
 * callbacks that are set afterwards through setters. Getters return the stored references as they
 * are, so the later three read null until their setters run.
 */
package com.braberel.android.ui;

import android.content.ContentResolver;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

/**
 * Holds objects that are shared across multiple instances/recycles of CardAdapters.
 */
public class CardAdapterObjectContainer {

    private final ContentResolver mContentResolver;
    private final RequestManager mGlide;
    private final SelectionStateManager mSelectionStateManager;

    /**
     * Handing one pool to several RecyclerViews lets them reuse each other's view holders instead
     * of inflating new ones.
     */
    private RecyclerView.RecycledViewPool mRecycledViewPool;

    private CardInteractionInterface mCardInteractionInterface;
    private CardModifiedInterface mCardModifiedInterface;

    public CardAdapterObjectContainer(ContentResolver cr, RequestManager glide, SelectionStateManager selectionStateManager) {
        mContentResolver = cr;
        mGlide = glide;
        mSelectionStateManager = selectionStateManager;
    }

    public ContentResolver getContentResolver() {
        return mContentResolver;
    }

    public RequestManager getGlideRM() {
        return mGlide;
    }

    public SelectionStateManager getSelectionStateManager() {
        return mSelectionStateManager;
    }

    public RecyclerView.RecycledViewPool getRecycledViewPool() {
        return mRecycledViewPool;
    }

    public CardInteractionInterface getCardInteractionInterface() {
        return mCardInteractionInterface;
    }

    public CardModifiedInterface getCardModifiedInterface() {
        return mCardModifiedInterface;
    }

    /**
     * Replaces both callbacks in one call; passing null for either clears it.
     */
    public void setInterfaces(CardInteractionInterface cardInteractionInterface, CardModifiedInterface cardModifiedInterface) {
        mCardInteractionInterface = cardInteractionInterface;
        mCardModifiedInterface = cardModifiedInterface;
    }

    public void setRecycledViewPool(RecyclerView.RecycledViewPool recycledViewPool) {
        mRecycledViewPool = recycledViewPool;
    }
}
