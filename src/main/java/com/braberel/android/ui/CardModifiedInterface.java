package com.braberel.android.ui;

import com.braberel.android.database.account.Cluster;

/**
 * Positive and negative dismissal callbacks: for a Cluster with the action type, or for another
 * view with its view type.
 */
public interface CardModifiedInterface {

    public void onClusterDismissNegative(Cluster cluster, int actionType);

    public void onClusterDismissPositive(Cluster cluster, int actionType);

    public void onViewDismissNegative(int viewType);

    public void onViewDismissPositive(int viewType);
}
