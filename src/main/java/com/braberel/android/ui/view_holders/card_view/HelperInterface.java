/*
 * Contract for card helpers: bindView on every card bind, recycle when the holder is recycled.
 */
package com.braberel.android.ui.view_holders.card_view;

import com.braberel.android.database.account.Cluster;

public interface HelperInterface {
    public void bindView(Cluster card);
    public void recycle();
}
