/*
 * Plays a pulse or slide animation on an image and restarts it each time it ends, until
 * stopAnimation is called. startPulse or startSlide loads the animation into mAnimation, and
 * onAnimationEnd starts that same animation again.
 */
package com.braberel.android.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.braberel.android.R;

public class RepeatView extends ImageView {

    public RepeatView(Context context) {
        super(context);
    }

    public RepeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RepeatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RepeatView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private Animation mAnimation;

    /**
     * Set by stopAnimation and cleared at the next animation end; while it is set, that end does
     * not restart the loop.
     */
    private boolean mCancelAnimation;

    public void startPulse() {
        mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.pulse);
        super.startAnimation(mAnimation);
    }

    public void startSlide() {
        mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide);
        super.startAnimation(mAnimation);
    }

    /**
     * Doesn't interrupt the running pass; the loop ends after that pass finishes. If nothing is
     * running, the flag stays set and the next started animation plays only once.
     */
    public void stopAnimation() {
        mCancelAnimation = true;
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();

        if (mCancelAnimation) {
            mCancelAnimation = false;
        } else if (mAnimation != null) {
            super.startAnimation(mAnimation);
        }
    }
}
