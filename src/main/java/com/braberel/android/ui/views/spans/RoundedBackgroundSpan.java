package com.braberel.android.ui.views.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws its text in a box with rounded corners, padded on the left and right.
 */
public class RoundedBackgroundSpan extends ReplacementSpan {

    private final int mBackgroundColor;
    private final int mTextColor;
    private int mHorizontalPadding;
    private int mCornerSize;

    public RoundedBackgroundSpan(int backgroundColor, int textColor) {
        mBackgroundColor = backgroundColor;
        mTextColor = textColor;
    }

    public void setHorizontalPadding(int horizontalPadding) {
        mHorizontalPadding = horizontalPadding;
    }

    public void setCornerSize(int cornerSize) {
        mCornerSize = cornerSize;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return Math.round(paint.measureText(text, start, end)) + 2 * mHorizontalPadding;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The paint is shared with the rest of the text, so its color is put back afterwards.
        int originalColor = paint.getColor();

        RectF rect = new RectF(x, top, x + getSize(paint, text, start, end, null), bottom);
        paint.setColor(mBackgroundColor);
        canvas.drawRoundRect(rect, mCornerSize, mCornerSize, paint);

        paint.setColor(mTextColor);
        canvas.drawText(text, start, end, x + mHorizontalPadding, y, paint);

        paint.setColor(originalColor);
    }
}
