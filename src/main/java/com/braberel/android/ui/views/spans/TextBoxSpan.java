/*
 * Draws a span's text inside a filled, optionally rounded box, with an optional bitmap after the
 * text. The text is drawn smaller than the paint's size, at the font height minus the content
 * margin above and below. getSize and draw both get their widths from getTextLengthForPadding and
 * getLengthForBitmap, so the reserved width and the painted box follow the same formula. getSize
 * also adds the left and right margins, which draw leaves empty. The margin setters must be called
 * before layout, because getSize and draw read the fields on each call and would otherwise
 * disagree.
 */
package com.braberel.android.ui.views.spans;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;
import android.util.TypedValue;
import android.widget.TextView;

import com.braberel.android.logging.AppLogger;

public class TextBoxSpan extends ReplacementSpan {
    private static final String TAG = TextBoxSpan.class.getSimpleName();
    private final AppLogger logger;

    private final int mBackgroundColor;
    private final Bitmap mBitmap;

    /**
     * Inner padding in pixels. It is subtracted twice from the font height to give the text size,
     * and added on each side of the text; with a bitmap it is also added once more between the
     * text and the bitmap.
     */
    private float mContentMargin = 20.0f;
    /**
     * Left and right margins only widen getSize. draw starts the box at x, so the space they
     * reserve stays empty after the box.
     */
    private float mLeftMargin = 5.0f;
    private float mRightMargin = 5.0f;
    private float mCornerRadius = 0.0f;

    public TextBoxSpan(int color) {
        this.logger = new AppLogger(TAG);

        mBackgroundColor = color;
        mBitmap = null;
    }

    public TextBoxSpan(int color, int drawableId, Resources res) {
        this.logger = new AppLogger(TAG);

        mBackgroundColor = color;
        mBitmap = BitmapFactory.decodeResource(res, drawableId);
    }

    public void setContentMargin(float val) {
        mContentMargin = val;
    }

    public void setLeftMargin(float val) {
        mLeftMargin = val;
    }

    public void setRightMargin(float val) {
        mRightMargin = val;
    }

    public void setCornerRadius(float val) {
        mCornerRadius = val;
    }

    @Override
    public int getSize(final Paint paint, final CharSequence text, final int start, final int end, final Paint.FontMetricsInt fm) {
        // Example: font height 60 and content margin 20 give text measured at size 20, and the box
        // adds 20*2 + 5 + 5 = 50 pixels to the measured text width.
        float rectangleLength = mContentMargin * 2 + mLeftMargin + mRightMargin;
        int total = (int) (getTextLengthForPadding(paint, text, start, end, mContentMargin) + rectangleLength);

        if (mBitmap != null) {
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float bitmapLength = getLengthForBitmap(metrics, mContentMargin);
            // Continuing the example with a 100x50 bitmap: bitmap width (60 - 40) * 2 = 40, plus
            // one more margin of 20. The inner cast truncates before the margin is added.
            total = (int) ((int) (total + bitmapLength) + mContentMargin);
        }

        return total;
    }

    @Override
    public void draw(final Canvas canvas, final CharSequence text, final int start, final int end, final float x, final int top, final int y, final int bottom, final Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();

        // The caller's color is saved so the text is drawn in it after the box has been filled
        // with the background color.
        int color = paint.getColor();

        paint.setColor(mBackgroundColor);

        float textLength = getTextLengthForPadding(paint, text, start, end, mContentMargin) + mContentMargin * 2;
        float rectangleLength = textLength;

        float length = getLengthForBitmap(metrics, mContentMargin);

        if (mBitmap != null) {
            // Matches the extra width getSize reserves for the bitmap, a margin plus the bitmap
            // width, so the box covers the bitmap.
            rectangleLength += mContentMargin + length;
        }

        RectF box = new RectF(x, y + metrics.top, x + rectangleLength, y + metrics.bottom);

        canvas.drawRoundRect(box, mCornerRadius, mCornerRadius, paint);

        if (mBitmap != null) {
            // The bitmap starts right after the padded text. It is inset by the margin at the top
            // and bottom, so its height equals the shrunk text size, and its width from
            // getLengthForBitmap keeps its aspect ratio.
            RectF dst = new RectF(x + textLength, y + metrics.top + mContentMargin, x + textLength + length, y + metrics.bottom - mContentMargin);
            canvas.drawBitmap(mBitmap, null, dst, null);
        }

        paint.setColor(color);

        float textSize = getTextSizeForPadding(metrics, mContentMargin);
        // The shrunk size matches the one used to measure the text in getSize, so the drawn text
        // fits the reserved width.
        paint.setTextSize(textSize);

        // The text starts one margin in from the box edge, with its baseline raised by half a
        // margin above y.
        canvas.drawText(text, start, end, x + mContentMargin, y - mContentMargin / 2.0f, paint);
    }

    private String printFontMetrics(Paint.FontMetrics metrics) {
        return "[ascent: " + metrics.ascent + "]" +
                "[descent: " + metrics.descent + "]" +
                "[top: " + metrics.top + "]" +
                "[bottom: " + metrics.bottom + "]" +
                "[leading: " + metrics.leading + "]";
    }

    /**
     * Scales the bitmap to a height of font height minus twice the padding and keeps its aspect
     * ratio; returns 0 without a bitmap. Example: 100x50 bitmap, height 60, padding 20 gives (60 -
     * 40) * 2 = 40.
     */
    private float getLengthForBitmap(Paint.FontMetrics metrics, float padding) {
        float length = 0;

        if (mBitmap != null) {
            float aspect = (float) mBitmap.getWidth() / (float) mBitmap.getHeight();

            float diff = Math.abs(metrics.bottom - metrics.top);

            length = (diff - padding * 2) * aspect;
        }

        return length;
    }

    private float getTextSizeForPadding(Paint.FontMetrics metrics, float padding) {
        // This gives zero or a negative value when twice the padding is at least the font height.
        return Math.abs(metrics.bottom - metrics.top) - padding * 2;
    }

    /**
     * Font metrics are read at the paint's current size before it is shrunk. The original size is
     * restored after measuring, so the caller's paint keeps its size.
     */
    private float getTextLengthForPadding(Paint paint, CharSequence text, int start, int end, float padding) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float temp = paint.getTextSize();
        paint.setTextSize(getTextSizeForPadding(metrics, padding));
        float lengthForText = measureText(paint, text, start, end);
        paint.setTextSize(temp);
        return lengthForText;
    }

    private float measureText(Paint p, CharSequence text, int start, int end) {
        return p.measureText(text, start, end);
    }

    /**
     * Sets the view's text size in pixels to the desired size plus additionalPadding, then reads
     * the font metrics at that size. It sets the line spacing with multiplier 0, which makes each
     * line exactly the font height plus twice the vertical packing.
     */
    public static void updateTextView(TextView view, float desiredTextSizePx, float desiredVerticalPackingPx, float additionalPadding) {
        float viewTextSize = getViewTextSizeForDesiredTextSize(desiredTextSizePx, additionalPadding);

        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewTextSize);

        Paint.FontMetrics metrics = view.getPaint().getFontMetrics();

        float diff = Math.abs(metrics.bottom - metrics.top);
        float lineSpace = diff + 2 * desiredVerticalPackingPx;

        view.setLineSpacing(lineSpace, 0);
    }

    private static float getViewTextSizeForDesiredTextSize(float desiredTextSize, float padding) {
        return desiredTextSize + padding;
    }
}
