/*
 * Binds one cluster card by passing each bind and recycle call to a list of helpers: a header
 * helper and an image layout helper that the subclass supplies. The card from the last bind is
 * kept so that taps and dismiss actions can report it to the container's callbacks. A callback
 * that is not set makes the action do nothing.
 */
package com.braberel.android.ui.view_holders.card_view;

import android.view.View;

import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.Media;
import com.braberel.android.ui.CardAdapterObjectContainer;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseClusterViewHolder extends SwipeableCardViewHolder implements View.OnClickListener {
    protected Cluster mCurrentCard;

    // logic just in a helper for each card type
    private ImageLayoutHelper mImageLayoutHelper;

    private List<HelperInterface> mHelpers;

    /**
     * Called from this constructor before any subclass field initializers or constructor body run,
     * so an implementation must not depend on its own instance fields already being set.
     */
    abstract ImageLayoutHelper getImageLayoutHelper();

    public BaseClusterViewHolder(View itemView, CardAdapterObjectContainer objectContainer) {
        super(itemView, objectContainer);
        mHelpers = new ArrayList<>();

        // Helpers are added header first, then images, and bindView and onRecycled visit them in
        // that order.
        mImageLayoutHelper = getImageLayoutHelper();
        addHelper(new HeaderHelper(itemView));
        addHelper(mImageLayoutHelper);
    }

    void addHelper(HelperInterface helper) {
        mHelpers.add(helper);
    }

    public void bindView(Cluster card) {
        super.bindView();

        // Set before the helpers bind so the action methods below always report the card that is
        // currently shown.
        mCurrentCard = card;
        for (HelperInterface h : mHelpers) {
            h.bindView(card);
        }
    }

    @Override
    public void onRecycled() {
        super.onRecycled();
        for (HelperInterface h : mHelpers) {
            h.recycle();
        }
    }

    protected void contactsPressed() {
        if (mCardAdapterObjectContainer.getCardInteractionInterface() != null) {
            mCardAdapterObjectContainer.getCardInteractionInterface().onContactsPressed(mCurrentCard);
        }
    }

    protected void onDismissPositive(int contexts) {
        if (mCardAdapterObjectContainer.getCardModifiedInterface() != null) {
            mCardAdapterObjectContainer.getCardModifiedInterface().onClusterDismissPositive(mCurrentCard, contexts);
        }
    }

    protected void onDismissNegative(int contexts) {
        if (mCardAdapterObjectContainer.getCardModifiedInterface() != null) {
            mCardAdapterObjectContainer.getCardModifiedInterface().onClusterDismissNegative(mCurrentCard, contexts);
        }
    }

    /**
     * Returns an empty list until the image helper has bound a card and created its adapter.
     */
    public final List<Media> getMediaForCurrentCluster() {
        return mImageLayoutHelper.getMediaList();
    }

}
