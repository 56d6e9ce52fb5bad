package com.braberel.android.ui.layout_manager;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.braberel.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper for laying out an Album in a non-uniform grid.
 */
public final class VariableGridRowManager {

    /**
     * The count param indicates the number of items being managed.
     */
    private int count;
    /**
     * The default count of columns as readin from the configs resources.
     */
    private int defaultColumnCount;
    /**
     * The width of the view that is being managed.
     */
    private int viewWidth;
    /**
     * The number of columns per row for this album.
     */
    private List<Integer> rowCounts;

    /**
     * Created a VariableGridRowManager for managing a GridLayout that will be used to display an
     * album.
     *
     * @param count   The count of items that must be displayed in the album
     * @param context The context of the application
     */
    public VariableGridRowManager(int count, Context context) {
        this.count = count;
        int defaultColumnCount =
                context.getResources().getInteger(R.integer.number_of_images_card_ui_portrait);
        int cardWidth = getCardWidth(context);
        this.defaultColumnCount = defaultColumnCount;
        this.viewWidth = cardWidth;
        this.rowCounts = getRowCounts(count, this.defaultColumnCount);
    }

    public static int getCardWidth(Context context) {
        float baseCardMargins =
                context.getResources().getDimension(R.dimen.card_view_horizontal_margin);
        float imageGridMargins =
                context.getResources().getDimension(R.dimen.image_grid_horizontal_margin);
        // Each margin applies on both the left and the right side of the card.
        float totalMargins = 2 * (baseCardMargins + imageGridMargins);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int deviceScreenWidth = metrics.widthPixels;
        if (metrics.widthPixels > metrics.heightPixels) {
            deviceScreenWidth = metrics.widthPixels;
        }
        // The cast truncates, so 1080 - 37.5 gives 1042.
        return (int)(deviceScreenWidth - totalMargins);
    }

    /**
     * Set the count of items being managed.
     *
     * @param count The new count of the items being managed.
     */
    public void setCount(int count) {
        // The rows are rebuilt only when the count actually changes.
        if (count != this.count) {
            this.count = count;
            this.rowCounts = getRowCounts(count, defaultColumnCount);
        }
    }

    /**
     * Gets the width of the item at position itemPosition.
     */
    public int getWidthOfItemPosition(int itemPosition) {
        return getWidthOfItemPosition(this.viewWidth, itemPosition);
    }

    /**
     * r holds a column count, not a row index. Example with rows [2, 2, 3] and width 900: position
     * 3 falls in the second row, giving 900 / 2 = 450. Position 4 falls in the third row, giving
     * 900 / 3 = 300.
     */
    public int getWidthOfItemPosition(int width, int itemPosition) {
        int row = -1;
        int sum = 0;
        for (Integer r : this.rowCounts) {
            sum += r;
            if (itemPosition < sum) {
                row = r;
                break;
            }
        }
        // Positions past the last row use the last row's column count.
        if (row < 0) {
            row = this.rowCounts.get(this.rowCounts.size() - 1);
        }
        return width / row;
    }

    /**
     * Gets the number of images for a specific row of an album.
     *
     * @param row The row of the album
     * @return Returns the number of images for a specific row of an album.
     */
    public int getNumberOfColumnsAtRow(int row) {
        // Any row outside the computed rows falls back to the default column count.
        if (row >= 0 && row < this.rowCounts.size()) {
            return this.rowCounts.get(row);
        }
        return this.defaultColumnCount;
    }

    public int getDefaultColumnCount() {
        return defaultColumnCount;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getNumberOfRows() {
        return this.rowCounts.size();
    }

    /**
     * The partial row goes first and the full rows follow. Example with 7 items and 3 columns: [1,
     * 3, 3] becomes [2, 2, 3]. With 4 items it is [1, 3], which becomes [2, 2]. With 6 items it
     * stays [3, 3]. With 0 items the list is empty.
     */
    private static List<Integer> getRowCounts(int count, int defaultColCount) {
        List<Integer> rowCounts = new ArrayList<>();
        int remainder = count % defaultColCount;
        int quotient = count / defaultColCount;
        if (remainder != 0) {
            rowCounts.add(remainder);
        }
        for (int i = 0; i < quotient; i++) {
            rowCounts.add(defaultColCount);
        }
        // Balance the first two rows so the partial row isn't much smaller than the next one.
        if (rowCounts.size() >= 2 && rowCounts.get(1) > rowCounts.get(0) + 1) {
            rowCounts.set(0, rowCounts.get(0) + 1);
            rowCounts.set(1, rowCounts.get(1) - 1);
        }
        return rowCounts;
    }

}
