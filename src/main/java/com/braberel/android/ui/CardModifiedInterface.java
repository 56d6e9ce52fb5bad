package com.braberel.android.ui;

import com.braberel.android.database.account.Cluster;

/**
 * Positive and negative dismissal callbacks, with or without a Cluster, plus its adapter position.
 */
public interface CardModifiedInterface {

    public void onClusterDismissNegative(Cluster cluster, int adapterPosition);

    public void onClusterDismissPositive(Cluster cluster, int adapterPosition);

    public void onViewDismissNegative(int adapterPosition);

    public void onViewDismissPositive(int adapterPosition);
}
