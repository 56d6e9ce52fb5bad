/*
 * Shows an invite card that plays an intro animation only the first time any holder binds it, as
 * tracked by a stored preference flag, and shows static images on every later bind. On that first
 * bind, bindView waits for layout if the card has no width yet, then prepAndRunAnimation moves the
 * card off the left edge of the screen and splits the two figures to opposite sides. After 500 ms,
 * animate slides the card back in. When the slide ends, animateInternals waits a resource-defined
 * pause, then walks both figures to the centre. As each figure arrives, it switches from its walk
 * frames to its second frame animation.
 */
package com.braberel.android.ui.view_holders.card_view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.braberel.android.R;
import com.braberel.android.ui.CardAdapterObjectContainer;
import com.braberel.android.util.AppSharedPreferencesUtil;

public class InviteFriendsViewHolder extends SwipeableCardViewHolder {

    private ImageView imageViewDude;
    private ImageView imageViewDudette;

    /**
     * The walk drawables play while a figure is moving, and the other pair takes over when it
     * stops; all four are loaded once per holder in the constructor.
     */
    private AnimationDrawable dudeAnimationWalkDrawable;
    private AnimationDrawable dudeAnimationDrawable;
    private AnimationDrawable dudetteAnimationWalkDrawable;
    private AnimationDrawable dudetteAnimationDrawable;

    /**
     * Package-private, and true once the animation has started in this holder or the stored flag
     * says it ran before.
     */
    boolean hasAnimated;

    public InviteFriendsViewHolder(View itemView, CardAdapterObjectContainer cardAdapterObjectContainer) {
        super(itemView, cardAdapterObjectContainer);

        // if this is the first time we get here, run the animation, otherwise just leave static images
        imageViewDude = (ImageView) itemView.findViewById(R.id.image_view_invite_friends_dude);
        imageViewDudette = (ImageView) itemView.findViewById(R.id.image_view_invite_friends_dudette);

        dudeAnimationWalkDrawable = (AnimationDrawable) itemView.getResources().getDrawable(R.drawable.invite_friends_dude_walk);
        dudeAnimationDrawable = (AnimationDrawable) itemView.getResources().getDrawable(R.drawable.invite_friends_dude);

        dudetteAnimationWalkDrawable = (AnimationDrawable) itemView.getResources().getDrawable(R.drawable.invite_friends_dudette_walk);
        dudetteAnimationDrawable = (AnimationDrawable) itemView.getResources().getDrawable(R.drawable.invite_friends_dudette);

        // Read once per holder, with false passed as the second argument. bindView keeps this field
        // and the stored value in step.
        hasAnimated = AppSharedPreferencesUtil.getBoolean("key_boolean_has_invite_friends_card_animated", false);
    }

    @Override
    public void bindView() {
        super.bindView();

        // Already animated, so fixed images are set directly, with no layout wait, delay or
        // translation.
        if (hasAnimated) {
            imageViewDude.setImageResource(R.drawable.invite_friends_dude_f6);
            imageViewDudette.setImageResource(R.drawable.invite_friends_dudette_standing);
        } else {
            // The flag is set in memory and in preferences before anything runs, so a later bind
            // shows static images even if this animation is cut short.
            hasAnimated = true;
            AppSharedPreferencesUtil.putBoolean("key_boolean_has_invite_friends_card_animated", true);

            // These are not started yet, so each view shows its walk drawable's first frame until
            // animateInternals starts them.
            imageViewDude.setImageDrawable(dudeAnimationWalkDrawable);
            imageViewDudette.setImageDrawable(dudetteAnimationWalkDrawable);

            // ensure we have the actual constrained width required to calculate steps
            if (itemView.getWidth() == 0) {
                // A width of 0 means the view is not laid out yet, which would make the figures'
                // half-width offsets 0 and they would not walk at all.
                waitForViewLayout();
            } else {
                prepAndRunAnimation();
            }
        }
    }

    private void waitForViewLayout() {
        itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A global layout fires on every layout pass, so the listener removes itself first
                // to make sure the animation is prepared only once.
                itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                prepAndRunAnimation();
            }
        });
    }

    private void prepAndRunAnimation() {
        // we want to slide the whole card in as well, so position it offscreen
        WindowManager wm = (WindowManager) itemView.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        // Shifts the card by the full screen width in pixels, for example -1080 on a
        // 1080-pixel-wide display, so it starts wholly off the left edge; animate later brings it
        // back to 0.
        itemView.setTranslationX(-displayMetrics.widthPixels);

        // position the dude and dudette on opposite sides of the card, they will slide together and meet
        float translation = (float) itemView.getWidth() / 2;
        imageViewDude.setTranslationX(-1 * translation);
        imageViewDudette.setTranslationX(translation);

        // set up the handler which will run all the animations
        final Handler handler = new Handler();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animate(handler);
            }
        }, 500);
    }

    private void animate(final Handler handler) {
        // slide the card in first, then have the dude and dudette approach each other
        Runnable animateInternals = new Runnable() {
            @Override
            public void run() {
                animateInternals(handler);
            }
        };

        // Slide length in milliseconds, read from a resource.
        int slideTime = itemView.getResources().getInteger(R.integer.invite_friends_animation_slide_time);

        // OvershootInterpolator carries the card past 0 before it settles back, and withEndAction
        // starts the walk only after the slide has finished.
        itemView.animate().translationX(0).setDuration(slideTime).setInterpolator(new OvershootInterpolator()).withEndAction(animateInternals);
    }

    private void animateInternals(final Handler handler) {
        // Each end action runs on its own figure's translation end, so with different durations
        // the two figures switch animations at different times.
        final Runnable dudeEndAction = new Runnable() {
            @Override
            public void run() {
                dudeAnimationWalkDrawable.stop();
                imageViewDude.setImageDrawable(dudeAnimationDrawable);
                dudeAnimationDrawable.start();
            }
        };
        final Runnable dudetteEndAction = new Runnable() {
            @Override
            public void run() {
                dudetteAnimationWalkDrawable.stop();
                imageViewDudette.setImageDrawable(dudetteAnimationDrawable);
                dudetteAnimationDrawable.start();
            }
        };

        int pause = itemView.getResources().getInteger(R.integer.invite_friends_pause_before_animation_start);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dudeAnimationWalkDrawable.start();
                dudetteAnimationWalkDrawable.start();

                int dudeWalkSpeed = itemView.getResources().getInteger(R.integer.dude_walk_speed);
                int dudeWalkFrames = itemView.getResources().getInteger(R.integer.dude_walk_frames_in_one_cycle);
                int dudeWalkCycles = itemView.getResources().getInteger(R.integer.dude_walk_cycles);
                int dudetteWalkSpeed = itemView.getResources().getInteger(R.integer.dudette_walk_speed);
                int dudetteWalkFrames = itemView.getResources().getInteger(R.integer.dudette_walk_frames_in_one_cycle);
                int dudetteWalkCycles = itemView.getResources().getInteger(R.integer.dudette_walk_cycles);

                // The duration is the product of three resources, for example 100 × 6 × 3 = 1800
                // ms. A linear interpolator keeps the glide at a constant speed while the walk
                // frames play.
                imageViewDude.animate().translationX(0).setDuration(dudeWalkSpeed * dudeWalkFrames * dudeWalkCycles).setInterpolator(new LinearInterpolator()).withEndAction(dudeEndAction);
                imageViewDudette.animate().translationX(0).setDuration(dudetteWalkSpeed * dudetteWalkFrames * dudetteWalkCycles).setInterpolator(new LinearInterpolator()).withEndAction(dudetteEndAction);
            }
        }, pause);
    }
}
