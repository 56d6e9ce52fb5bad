package com.braberel.android.ui;

/**
 * Implemented by a RecyclerView.Adapter that renders a header for the first entry
 * in every cluster.
 */
public interface RecyclerViewHeaderAdapterInterface {

    /**
     * Returns the ID of the header for the position. If a header should be laid out, the ID must be
     * unique enough that it matches all items under the same header and is unchanged for other
     * items.
     *
     * @param position - Item position
     * @return The ID of the header
     */
    int getHeaderIdForPosition(int position);

    /**
     * Whether the given position is the first in the group of headers.
     *
     * @param position - Item position
     * @return - True, if the position is the first in the group.
     */
    boolean isFirstPositionInList(int position);

}
