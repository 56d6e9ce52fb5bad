package com.braberel.android.ui.view_pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.braberel.android.logging.AppLogger;

/**
 * Photo detail pager. Zooming a PhotoView inside it can hand the pager a pointer index that no
 * longer exists, which makes ViewPager throw IllegalArgumentException; such events are dropped.
 */
public class CustomViewPager extends ViewPager {
    private static final String TAG = CustomViewPager.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            logger.warning("onInterceptTouchEvent: " + e);
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            logger.warning("onTouchEvent: " + e);
            return false;
        }
    }
}
