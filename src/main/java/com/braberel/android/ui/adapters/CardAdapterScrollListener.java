/*
 * Copies each RecyclerView scroll-state change into the CardAdapter through its package-private
 * static setter. It only takes effect once it is added to the RecyclerView.
 */
package com.braberel.android.ui.adapters;

import android.support.v7.widget.RecyclerView;

/**
 * OnScrollListener for {@link com.braberel.android.ui.adapters.CardAdapter}
 */
class CardAdapterScrollListener extends RecyclerView.OnScrollListener {
    final CardAdapter cardAdapter;

    CardAdapterScrollListener(CardAdapter cardAdapter) {
        this.cardAdapter = cardAdapter;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        CardAdapter.setScrollState(cardAdapter, newState);
    }
}
