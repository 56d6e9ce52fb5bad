/*
 * Shows a fixed-width colored strip inside a RelativeLayout and plays the translate_across
 * animation on it. Every constructor calls init, which sizes the strip from the display width,
 * adds it as the only child and starts the animation at once.
 */
package com.braberel.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.braberel.android.R;

public class CompatIndeterminateBar extends RelativeLayout {

    /**
     * Fraction of the display width given to the strip; on a 1080-pixel-wide display the strip is
     * 324 pixels wide.
     */
    private static final float PROGRESS_BAR_WIDTH_SCREEN_FACTOR = .3f;

    public CompatIndeterminateBar(Context context) {
        super(context);
        init();
    }

    public CompatIndeterminateBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompatIndeterminateBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View progressBar = new View(getContext());
        LayoutParams layoutParams = getProgressBarLayoutParams();
        progressBar.setLayoutParams(layoutParams);
        progressBar.setBackgroundColor(getResources().getColor(R.color.pool_progress_bar));
        addView(progressBar);

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.translate_across);
        progressBar.startAnimation(animation);
    }

    private LayoutParams getProgressBarLayoutParams() {
        // The width comes from the whole display, not from this view's own width, so it stays the
        // same wherever the bar is placed.
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        float progressBarWidth = displayMetrics.widthPixels * PROGRESS_BAR_WIDTH_SCREEN_FACTOR;
        // The strip takes the full parent height; the float width is truncated, so 1081 × 0.3 =
        // 324.3 gives 324 pixels.
        return new LayoutParams((int) progressBarWidth, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
