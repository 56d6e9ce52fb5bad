package com.braberel.android.ui.layout_manager;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out a card's photos in rows of square cells. The row manager gives the number of columns of
 * each row and the width of each item. The grid does not scroll; callers size the RecyclerView to
 * hold every row.
 */
public class VariableGridLayoutManager extends RecyclerView.LayoutManager {

    private final VariableGridRowManager mVariableGridRowManager;

    public VariableGridLayoutManager(VariableGridRowManager variableGridRowManager) {
        mVariableGridRowManager = variableGridRowManager;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);

        int left = getPaddingLeft();
        int top = getPaddingTop();
        int row = 0;
        int column = 0;
        for (int position = 0; position < state.getItemCount(); position++) {
            // Cells are as tall as they are wide.
            int size = mVariableGridRowManager.getWidthOfItemPosition(position);

            View view = recycler.getViewForPosition(position);
            addView(view);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            layoutParams.width = size;
            layoutParams.height = size;
            measureChildWithMargins(view, 0, 0);
            layoutDecorated(view, left, top, left + size, top + size);

            left += size;
            column++;
            if (column >= mVariableGridRowManager.getNumberOfColumnsAtRow(row)) {
                row++;
                column = 0;
                left = getPaddingLeft();
                top += size;
            }
        }
    }
}
