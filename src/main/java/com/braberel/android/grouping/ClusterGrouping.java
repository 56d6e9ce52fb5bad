/*
 * Single-method contract turning suggested clusters and existing media into clusters.
 */
package com.braberel.android.grouping;

import java.util.List;

public interface ClusterGrouping {
    public List<ClusterContainer> groupIntoClusters(List<ClusterContainer> suggestedClusterList, List<MediaContainer> previousExistingMediaContainerList);
}
