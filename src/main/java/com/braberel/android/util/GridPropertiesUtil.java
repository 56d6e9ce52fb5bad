package com.braberel.android.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Columns are chosen by orientation, where landscape means the display is wider than it is tall; a
 * square display counts as portrait.
 */
public final class GridPropertiesUtil {

	private static final int DEFAULT_LANDSCAPE_COLUMNS = 7;
	private static final int DEFAULT_PORTRAIT_COLUMNS = 4;

	/**
	 * Prevent instantiation.
	 */
	private GridPropertiesUtil() {
	}

	/**
	 * Returns the width of a grid column.
	 * 
	 * @param context
	 *            passed in for determining screen dimensions
	 * @param margin
	 *            the margin between views in the grid
	 * @return the width of a grid column
	 */
	public static int getWidthOfColumn(final Context context, final int margin) {
		return getWidthOfColumn(context, margin, DEFAULT_PORTRAIT_COLUMNS, DEFAULT_LANDSCAPE_COLUMNS);
	}

	/**
	 * Returns the width of a grid column for a given container width.
	 *
	 * @param context
	 *          passed in for determining screen dimensions
	 * @param margin
	 *          the margin between views in the grid
	 * @param containerWidth
	 *          the width of the container containing the columns
	 * @return the width of a grid column
	 */
	public static int getWidthOfColumn(final Context context, final int margin, final int containerWidth) {
		// The container width replaces the display width in the arithmetic, but orientation is
		// still read from the whole display.
		return getWidthOfColumn(context, margin, DEFAULT_PORTRAIT_COLUMNS, DEFAULT_LANDSCAPE_COLUMNS, containerWidth);
	}

	/**
	 * Returns the width of a grid column on a device in one orientation.
	 * 
	 * @param context
	 *            passed in for determining screen dimensions
	 * @param margin
	 *            the margin between views in the grid
	 * @param portraitColumns
	 *            the number of columns in the portrait orientation
	 * @param landscapeColumns
	 *            the number of columns in the landscape orientation
	 * @return the width of a grid column
	 */
	public static int getWidthOfColumn(final Context context, final int margin, final int portraitColumns,
			final int landscapeColumns) {
		final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		// The full display width is the container width in this overload.
		return getWidthOfColumn(context, margin, portraitColumns, landscapeColumns, displayMetrics.widthPixels);
	}

	/**
	 * Returns the width of a grid column on a device in one orientation.
	 * 
	 * @param context
	 *            passed in for determining screen dimensions
	 * @param margin
	 *            the margin between views in the grid
	 * @param portraitColumns
	 *            the number of columns in the portrait orientation
	 * @param landscapeColumns
	 *            the number of columns in the landscape orientation
	 * @param displayWidth
	 *            the display width to compute column width from
	 * @return the width of a grid column
	 */
	public static int getWidthOfColumn(final Context context, final int margin, final int portraitColumns,
			final int landscapeColumns, final int displayWidth) {
		final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		final int columns;
		// Orientation comes from the display metrics, not from displayWidth. getNumberOfColumns
		// uses the same rule, so the count and width always agree.
		if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
			columns = landscapeColumns;
		}
		else {
			columns = portraitColumns;
		}
		// Margins sit on both outer edges and between columns, so there are columns + 1 of them.
		// Example: 1080 px, 4 columns, margin 8 gives (1080 - 40) / 4 = 260. Integer division
		// drops any leftover pixels, and columns must not be zero.
		return (displayWidth - ((columns + 1) * margin)) / columns;
	}

	/**
	 * Returns the number of columns on a device.
	 * 
	 * @param context
	 *            passed in for determining screen dimensions
	 * @return the number of columns
	 */
	public static int getNumberOfColumns(final Context context) {
		return getNumberOfColumns(context, DEFAULT_PORTRAIT_COLUMNS, DEFAULT_LANDSCAPE_COLUMNS);
	}

	/**
	 * Returns the number of columns on a device in one orientation.
	 * 
	 * @param context
	 *            passed in for determining window manager parameters
	 * @param portraitColumns
	 *            the number of columns in portrait mode
	 * @param landscapeColumns
	 *            the number of columns in landscape mode
	 * @return the number of columns
	 */
	public static int getNumberOfColumns(final Context context, final int portraitColumns, final int landscapeColumns) {
		final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		// Same test as the width calculation, with equal width and height treated as portrait.
		return displayMetrics.widthPixels <= displayMetrics.heightPixels ? portraitColumns : landscapeColumns;
	}

}
