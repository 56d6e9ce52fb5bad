/*
 * Replaces a span's characters with a bitmap drawn as a square whose side equals the paint's font
 * height, bottom minus top. getSize reserves exactly that width and draw stretches the whole
 * decoded resource bitmap into the matching square, placed against the baseline at y; the replaced
 * text itself is never drawn.
 */
package com.braberel.android.ui.views.spans;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class ResizingImageSpan extends ReplacementSpan {
    private final Bitmap mBitmap;

    public ResizingImageSpan(Resources res, int id) {
        mBitmap = BitmapFactory.decodeResource(res, id);
    }

    @Override
    public int getSize(final Paint paint, final CharSequence text, final int start, final int end, final Paint.FontMetricsInt fm) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Width equals the font height; the fm argument is left unchanged, so the line height
        // still comes from the surrounding text.
        return (int) Math.abs(metrics.top - metrics.bottom);
    }

    @Override
    public void draw(final Canvas canvas, final CharSequence text, final int start, final int end, final float x, final int top, final int y, final int bottom, final Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float length = Math.abs(metrics.top - metrics.bottom);

        RectF dst = new RectF(x, y + metrics.top, x + length, y + metrics.bottom);

        paint.setColor(0xFFff0000);
        // A null source rect takes the whole bitmap, which is scaled into dst whatever its aspect
        // ratio; a null paint draws it without color filtering.
        canvas.drawBitmap(mBitmap, null, dst, null);
    }
}
