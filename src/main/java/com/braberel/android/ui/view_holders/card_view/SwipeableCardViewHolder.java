/*
 * Base holder for swipeable card items. It keeps the shared adapter container, resets the item's
 * translation on each bind, and forwards invite-button taps to the container's interaction
 * interface when one is set.
 */
package com.braberel.android.ui.view_holders.card_view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.braberel.android.ui.CardAdapterObjectContainer;

public abstract class SwipeableCardViewHolder extends RecyclerView.ViewHolder {

    protected CardAdapterObjectContainer mCardAdapterObjectContainer;

    public SwipeableCardViewHolder(View itemView, CardAdapterObjectContainer cardAdapterObjectContainer) {
        super(itemView);
        mCardAdapterObjectContainer = cardAdapterObjectContainer;
    }

    /**
     * default no-op implementation for recycling card views.
     *
     * subclasses can override this method.
     */
    public void onRecycled() {}

    public void bindView() {
        // Recycled item views can keep a translation from a swipe or a slide-in. Subclasses call
        // super.bindView first so their own offsets, such as the invite card's offscreen start,
        // are applied after this reset.
        setDefaultTranslation();
    }

    protected void setDefaultTranslation() {
        itemView.setTranslationX(0);
        itemView.setTranslationY(0);
    }

    protected void inviteFriendsButtonClicked() {
        // With no interaction interface set, the tap is ignored.
        if (mCardAdapterObjectContainer.getCardInteractionInterface() != null) {
            mCardAdapterObjectContainer.getCardInteractionInterface().onInviteFriendsButtonClicked();
        }
    }
}
