package com.braberel.android.ui;

import com.braberel.android.logging.AppLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class handles holding onto and managing all the Selection States
 */
public class SelectionStateManager {
    private final AppLogger logger = new AppLogger(getClass().getSimpleName());

    /**
     * Entries are never removed, so states for every cluster id looked up stay here for the
     * manager's lifetime.
     */
    final private Map<Long, ClusterSelectionState> selectionStateMap = new LinkedHashMap<Long, ClusterSelectionState>();

    public boolean isMediaSelected(long clusterId, long mediaId) {
        // Even a read creates and stores a state for an unknown cluster.
        ClusterSelectionState clusterSelectionState = getClusterSelectionStateForClusterId(clusterId);
        return clusterSelectionState.isIdSelected(mediaId);
    }

    public void setMediaSelection(long clusterId, long id, boolean selection) {
        ClusterSelectionState clusterSelectionState = getClusterSelectionStateForClusterId(clusterId);
        clusterSelectionState.setIdSelection(id, selection);
    }

    public List<Long> getSelectedMediaIdListForClusterId(long clusterId) {
        ClusterSelectionState clusterSelectionState = getClusterSelectionStateForClusterId(clusterId);
        return clusterSelectionState.getSelectedIdList();
    }

    /**
     * Never returns null. A missing state is created and stored first.
     */
    public ClusterSelectionState getClusterSelectionStateForClusterId(Long clusterId) {
        ClusterSelectionState clusterSelectionState = selectionStateMap.get(clusterId);
        if (clusterSelectionState == null) {
            clusterSelectionState = new ClusterSelectionState();
            selectionStateMap.put(clusterId, clusterSelectionState);
        }
        return clusterSelectionState;
    }


    /**
     * Keeps the state of the ClusterView's media view selection has. This includes handling
     * the states of if the cluster is in selection mode and what media items are selected
     */
    public static class ClusterSelectionState {

        /**
         * Ids not yet recorded count as selected.
         */
        private static final Boolean DEFAULT_ID_SELECTION = true;

        private boolean inSelectionMode = false;
        // Maps the id's of the clusterview's media items to whether they are selected or not.
        // True == Selected, False == Not Selected
        private Map<Long, Boolean> selectionMap = new LinkedHashMap<Long, Boolean>();


        ClusterSelectionState() {
        }

        public boolean isInSelectionMode() {
            return inSelectionMode;
        }

        /**
         * Initializes the id in the selectionMap with the DEFAULT_ID_SELECTION value.
         */
        public void initId(long id) {
            // An existing selection is never overwritten.
            if (selectionMap.get(id) == null) {
                selectionMap.put(id, DEFAULT_ID_SELECTION);
            }
        }

        public boolean isIdSelected(long id) {
            Boolean selected = selectionMap.get(id);
            // Querying an unseen id records it as selected, so it later appears in
            // getSelectedIdList.
            if (selected == null) {
                selected = DEFAULT_ID_SELECTION;
                selectionMap.put(id, selected);
            }
            return selected.booleanValue();
        }

        public void setIdSelection(long id, boolean selection) {
            selectionMap.put(id, selection);
        }

        public void setAllWithSelection(boolean pSelection) {
            // Only ids already in the map change, and ids seen later still default to true.
            // Putting existing keys is not a structural change, so iterating keySet here does not
            // fail.
            Set<Long> keys = selectionMap.keySet();

            for (Long key : keys) {
                selectionMap.put(key, pSelection);
            }
        }

        /**
         * Sets the selection mode for the cluster give the cluster is currently not in selection mode.
         * If the cluster is already in the given selection mode nothing happens.
         *
         * @param pInSelectionMode - whether what selection mode you want to set the cluster
         * @return - True if the selection mode was set, False if nothing happened
         */
        public boolean setSelectionMode(boolean pInSelectionMode) {
            boolean result = false;
            if (inSelectionMode != pInSelectionMode) {
                inSelectionMode = pInSelectionMode;
                // Entering selection mode deselects every known id, and leaving it selects them
                // all again.
                if (inSelectionMode) {
                    setAllWithSelection(false);
                } else {
                    setAllWithSelection(true);
                }
                result = true;
            }

            return result;
        }

        public List<Long> getSelectedIdList() {
            List<Long> selectedMediaIdList = new ArrayList<Long>();
            // The list follows the order in which ids were first recorded.
            Set<Long> ids = selectionMap.keySet();
            for (Long mediaId : ids) {
                boolean isSelected = selectionMap.get(mediaId).booleanValue();
                if (isSelected) {
                    selectedMediaIdList.add(mediaId);
                }
            }
            return selectedMediaIdList;
        }

        @Override
        public String toString() {
            return "ClusterSelectionState{inSelectionMode=" + inSelectionMode + ", selectionMap=" + selectionMap + '}';
        }
    }

}
