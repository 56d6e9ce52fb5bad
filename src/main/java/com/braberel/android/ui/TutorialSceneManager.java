package com.braberel.android.ui;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.braberel.android.R;
import com.braberel.android.database.account.ClusterFriend;
import com.braberel.android.ui.fragment.ChooseContactsTutorialFragment;
import com.braberel.android.ui.views.RepeatView;
import com.braberel.android.ui.views.TutorialTooltip;

/**
 * Class that manages the state changes in the tutorial
 */
public class TutorialSceneManager {

    final Activity mActivity;
    final TutorialTooltip tutorialTooltip;
    /**
     * This holds the circle layout's params from before scene 5 widened it. It stays null until
     * scene 5 runs.
     */
    private ViewGroup.LayoutParams mSavedCircleLayoutParams;

    public TutorialSceneManager(Activity activity, TutorialTooltip tutorialTooltip) {
        this.mActivity = activity;
        this.tutorialTooltip = tutorialTooltip;
    }

    /**
     * This tag names the contacts fragment in the back stack entry.
     */
    private static final String CHOOSE_FRIEND_TUTORIAL_FRAGMENT = "choose_friend_tutorial_fragment";

    private static final long OVERLAY_FADE_DURATION = 400L;
    private static final long OPEN_TOOLTIP_DURATION = 400L;
    private static final long CLOSE_TOOLTIP_DURATION = 400L;

    private static final long MEDAL_OPEN_DURATION = 500L;
    private static final long RIBBON_OPEN_DURATION = 500L;

    private static final long SHOW_MEDAL_DELAY = 500L;

    /**
     * The overlays fade for 400 ms, and only then does the first tooltip open.
     */
    public void startScene1FromNothing() {
        // fade in the overlays for the 1st scene (both the top tabs and the cards)
        mActivity.findViewById(R.id.toolbar_overlay).animate()
                .alpha(1).setDuration(OVERLAY_FADE_DURATION).start();
        mActivity.findViewById(R.id.card_overlay).animate()
                .alpha(1).setDuration(OVERLAY_FADE_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                // after the overlay is done animating, show the tooltip
                startScene1AfterAnim(tutorialTooltip);
            }
        }).start();
    }

    /**
     * Every scene opens by filling in the tooltip's text and image, then showing it against the
     * root view.
     */
    private void startScene1AfterAnim(final TutorialTooltip tutorialTooltip) {
        tutorialTooltip.setTitle(R.string.tutorial_scene_one_title);
        tutorialTooltip.setBody(R.string.tutorial_scene_one_body);
        tutorialTooltip.setLeftButton(R.string.tutorial_scene_one_left);
        tutorialTooltip.setRightButton(R.string.tutorial_scene_one_right);
        tutorialTooltip.setImage(R.drawable.tutorial_tabs);
        View anchor = mActivity.findViewById(R.id.tab_layout);
        View container = mActivity.findViewById(R.id.root);
        tutorialTooltip.showToolTip(anchor, container, OPEN_TOOLTIP_DURATION);
    }

    public void startScene1FromScene2() {
        // start the animation for the overlays
        mActivity.findViewById(R.id.card_overlay).animate().alpha(1).setDuration(OVERLAY_FADE_DURATION);
        mActivity.findViewById(R.id.card_background_overlay).animate().alpha(0).setDuration(OVERLAY_FADE_DURATION);
        mActivity.findViewById(R.id.tab_layout_overlay).animate().alpha(0).setDuration(OVERLAY_FADE_DURATION);
        tutorialTooltip.dismiss(CLOSE_TOOLTIP_DURATION, new Runnable() {
            @Override
            public void run() {
                startScene1AfterAnim(tutorialTooltip);
            }
        });
    }

    public void startScene2FromScene1() {
        // start the animation for the overlays
        mActivity.findViewById(R.id.tab_layout_overlay).animate().alpha(1).setDuration(OVERLAY_FADE_DURATION);
        mActivity.findViewById(R.id.card_overlay).animate().alpha(0).setDuration(OVERLAY_FADE_DURATION);
        mActivity.findViewById(R.id.card_background_overlay).animate().alpha(1).setDuration(OVERLAY_FADE_DURATION);
        tutorialTooltip.dismiss(CLOSE_TOOLTIP_DURATION, new Runnable() {
            @Override
            public void run() {
                // after the tooltip is dismissed, show the next tooltip
                startScene2AfterAnim(tutorialTooltip);
            }
        });
    }

    private void startScene2AfterAnim(final TutorialTooltip tutorialTooltip) {
        tutorialTooltip.setTitle(R.string.tutorial_scene_two_title);
        tutorialTooltip.setBody(R.string.tutorial_scene_two_body);
        tutorialTooltip.setLeftButton(R.string.tutorial_scene_two_left);
        tutorialTooltip.setRightButton(R.string.tutorial_scene_two_right);
        tutorialTooltip.setImage(R.drawable.tutorial_suggested);
        View anchor = mActivity.findViewById(R.id.text_view_contact_list);
        View container = mActivity.findViewById(R.id.root);
        tutorialTooltip.showToolTip(anchor, container, OPEN_TOOLTIP_DURATION);
    }

    public void startScene2FromScene3() {
        // stop and fade out the pulsing circle
        RepeatView repeatView = (RepeatView) mActivity.findViewById(R.id.circle);
        // The pulse is stopped before the fade, so it does not keep running once the circle is
        // invisible.
        repeatView.stopAnimation();
        repeatView.animate().alpha(0).setDuration(OVERLAY_FADE_DURATION).start();

        tutorialTooltip.dismiss(CLOSE_TOOLTIP_DURATION, new Runnable() {
            @Override
            public void run() {
                // after the tooltip is dismissed, show the next tooltip
                startScene2AfterAnim(tutorialTooltip);
            }
        });
    }

    /**
     * Scene 3 waits until the tooltip has fully closed.
     */
    public void startScene3FromScene2() {
        tutorialTooltip.dismiss(CLOSE_TOOLTIP_DURATION, new Runnable() {
            @Override
            public void run() {
                startScene3AfterAnim(tutorialTooltip);
            }
        });
    }

    private void startScene3AfterAnim(final TutorialTooltip tutorialTooltip) {
        // fade in the pulsing circle at add contact
        RepeatView repeatView = (RepeatView) mActivity.findViewById(R.id.circle);
        // Alpha is set directly to 1, undoing any fade-out left by an earlier transition.
        repeatView.setAlpha(1f);
        repeatView.startPulse();

        // re center the circle in the final spot
        View circle = mActivity.findViewById(R.id.circle_layout);
        View anchor = mActivity.findViewById(R.id.text_view_contact_list_add);
        // The circle is moved before the tooltip opens, so it already sits on the anchor when the
        // tooltip appears.
        moveCircleLayoutToAnchor(circle, anchor);

        tutorialTooltip.setTitle(R.string.tutorial_scene_three_title);
        tutorialTooltip.setBody(R.string.tutorial_scene_three_body);
        tutorialTooltip.setLeftButton(R.string.tutorial_scene_three_left);
        tutorialTooltip.setRightButton(R.string.tutorial_scene_three_right);
        tutorialTooltip.setImage(R.drawable.tutorial_addfriends);
        View container = mActivity.findViewById(R.id.root);
        tutorialTooltip.showToolTip(anchor, container, OPEN_TOOLTIP_DURATION);
    }

    public void startScene3FromScene4(final TutorialViewHelper tutorialViewHelper) {
        // set everything up to put us in the 3rd scene
        tutorialViewHelper.setupClusterFriends(mActivity.getResources());
        tutorialViewHelper.disableSwiping();

        // startScene3AfterAnim sets the circle's alpha back to 1 once the dismissal ends.
        mActivity.findViewById(R.id.circle).animate().alpha(0).setDuration(OVERLAY_FADE_DURATION);

        // start the close animation of the tooltip, then pop the stack
        tutorialTooltip.dismiss(CLOSE_TOOLTIP_DURATION, new Runnable() {
            @Override
            public void run() {
                // pop the stack and then show the tooltip
                mActivity.getFragmentManager().popBackStack();
                startScene3AfterAnim(tutorialTooltip);
            }
        });
    }

    public void startScene4FromScene3() {
        // fade out the pulsing circle
        mActivity.findViewById(R.id.circle).animate().alpha(0).setDuration(OVERLAY_FADE_DURATION);

        // after we're done destroying the tooltip, show the choose contacts tutorial
        // fragment
        tutorialTooltip.dismiss(CLOSE_TOOLTIP_DURATION, new Runnable() {
            @Override
            public void run() {
                // start the fragment animation in
                showContactsTutorialFragment();
            }
        });
    }

    private void showContactsTutorialFragment() {
        ChooseContactsTutorialFragment tutorialFragment = ChooseContactsTutorialFragment.newInstance();

        mActivity.getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_up, R.animator.slide_down,
                        R.animator.slide_up, R.animator.slide_down)
                .replace(R.id.fragment_container, tutorialFragment, CHOOSE_FRIEND_TUTORIAL_FRAGMENT)
                .addToBackStack(null)
                .commit();
    }

    /**
     * The anchor is supplied by the caller, and the tooltip opens on it once the current one has
     * closed.
     */
    public void continueScene4FromScene3(final View anchorView) {
        // close the tooltip
        tutorialTooltip.dismiss(CLOSE_TOOLTIP_DURATION, new Runnable() {
            @Override
            public void run() {
                continueScene4FromScene3AfterAnim(anchorView);
            }
        });
    }

    private void continueScene4FromScene3AfterAnim(final View anchorView) {
        // fade in the pulsing circle at select contact
        RepeatView repeatView = (RepeatView) mActivity.findViewById(R.id.circle);
        repeatView.setAlpha(1f);
        repeatView.startPulse();

        // re-center the circle
        View circle = mActivity.findViewById(R.id.circle_layout);
        moveCircleLayoutToAnchor(circle, anchorView);

        tutorialTooltip.setTitle(R.string.tutorial_scene_four_title);
        tutorialTooltip.setBody(R.string.tutorial_scene_four_body);
        tutorialTooltip.setLeftButton(R.string.tutorial_scene_four_left);
        tutorialTooltip.setRightButton(R.string.tutorial_scene_four_right);
        tutorialTooltip.setImage(R.drawable.tutorial_choosefriends);
        View container = mActivity.findViewById(R.id.root);
        tutorialTooltip.showToolTip(anchorView, container, OPEN_TOOLTIP_DURATION);
    }

    private void moveCircleLayoutToAnchor(View circle, View anchorView) {
        // reset the translation to be zero, then move the circle to be above the anchor
        circle.setTranslationX(0);
        circle.setTranslationY(0);
        PointF targetPoint = TutorialTooltip.getCenterOfView(anchorView, mActivity.findViewById(R.id.root));
        PointF startPoint = TutorialTooltip.getCenterOfView(circle, mActivity.findViewById(R.id.root));
        float translationX = targetPoint.x - startPoint.x;
        float translationY = targetPoint.y - startPoint.y;
        circle.setTranslationX(translationX);
        circle.setTranslationY(translationY);
    }

    public void startScene4FromScene5() {
        // replace the circle image with the blue circle
        ((RepeatView)mActivity.findViewById(R.id.circle)).setImageResource(R.drawable.pool_blue_circle);

        // fade out the pulsing circle
        mActivity.findViewById(R.id.circle).animate().alpha(0).setDuration(OVERLAY_FADE_DURATION);

        // after we're done destroying the tooltip, show the choose contacts tutorial
        // fragment
        tutorialTooltip.dismiss(CLOSE_TOOLTIP_DURATION, new Runnable() {
            @Override
            public void run() {
                // restore the circle's original layout params
                if (mSavedCircleLayoutParams!=null) {
                    View circle = mActivity.findViewById(R.id.circle_layout);
                    circle.setLayoutParams(mSavedCircleLayoutParams);
                }

                // start the fragment animation in
                showContactsTutorialFragment();
            }
        });
    }

    public void startScene5FromScene4(final TutorialViewHelper tutorialViewHelper) {
        // attach a friend, animate the tooltip out, then start the fifth scene
        tutorialViewHelper.addClusterFriend(getFriendToAttach(), mActivity.getResources());
        tutorialTooltip.dismiss(CLOSE_TOOLTIP_DURATION, new Runnable() {
            @Override
            public void run() {
                startScene5FromScene4AfterAnim(tutorialTooltip, tutorialViewHelper);
            }
        });
    }

    /**
     * The builder is marked attached and not suggested, and first and last names come from string
     * resources.
     */
    private ClusterFriend getFriendToAttach() {
        // grab the first tutorial contact
        String firstName = mActivity.getString(R.string.tutorial_contact_1_first);
        String lastName = mActivity.getString(R.string.tutorial_contact_1_last);
        ClusterFriend.Builder builder = new ClusterFriend.Builder(-1L, 3L, firstName,
                lastName, "", "", 1L);
        builder.attached(true);
        builder.suggested(false);
        return builder.build();
    }

    private void startScene5FromScene4AfterAnim(final TutorialTooltip tutorialTooltip,
                                                final TutorialViewHelper tutorialViewHelper) {
        // pop out the fragment
        mActivity.getFragmentManager().popBackStack();
        // set swiping back on
        tutorialViewHelper.enableSwiping(mActivity);
        // get the circle layout, then make it span the whole width of the screen

        // keep the other layout params, make the width match the parent
        View circle = mActivity.findViewById(R.id.circle_layout);
        // The translation is cleared before measuring so the vertical offset below starts from the
        // laid-out position. X stays 0 because the layout now spans the full width.
        circle.setTranslationX(0);
        circle.setTranslationY(0);
        circle.setVisibility(View.VISIBLE);
        // The original params object is kept unchanged because the copy below is a new instance.
        // Only its width is widened, so margins and rules carry over. startScene4FromScene5 puts
        // this saved object back.
        mSavedCircleLayoutParams = circle.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) mSavedCircleLayoutParams);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        circle.setLayoutParams(layoutParams);

        // set the image
        RepeatView repeatView = (RepeatView) mActivity.findViewById(R.id.circle);
        // This image stays in place until startScene4FromScene5 swaps back to the blue circle.
        repeatView.setImageResource(R.drawable.tutorial_swipe_arrow);

        // start the slide animation
        repeatView.startSlide();

        // move the circle vertically to the footer button
        View targetView = mActivity.findViewById(R.id.footer_button_center);
        PointF targetPoint = TutorialTooltip.getCenterOfView(targetView, mActivity.findViewById(R.id.root));
        PointF startPoint = TutorialTooltip.getCenterOfView(circle, mActivity.findViewById(R.id.root));
        // Only the vertical distance to the footer button is applied, and the circle keeps its
        // full width.
        float translationY = targetPoint.y - startPoint.y;
        circle.setTranslationY(translationY);

        tutorialTooltip.setTitle(R.string.tutorial_scene_five_title);
        tutorialTooltip.setBody(R.string.tutorial_scene_five_body);
        tutorialTooltip.setLeftButton(R.string.tutorial_scene_five_left);
        tutorialTooltip.setRightButton(R.string.tutorial_scene_five_right);
        tutorialTooltip.setImage(R.drawable.tutorial_swipe);
        View anchor = mActivity.findViewById(R.id.footer_button_center);
        View container = mActivity.findViewById(R.id.root);
        tutorialTooltip.showToolTip(anchor, container, OPEN_TOOLTIP_DURATION);
    }

    public void startScene6FromScene5() {
        // hide the tooltip image, and fade out the circle and the card
        tutorialTooltip.findViewById(R.id.tooltip_image_view).setVisibility(View.INVISIBLE);
        mActivity.findViewById(R.id.circle).animate().alpha(0).setDuration(OVERLAY_FADE_DURATION);
        // The card fades with the circle while the tooltip closes.
        mActivity.findViewById(R.id.card).animate().alpha(0).setDuration(OVERLAY_FADE_DURATION);
        tutorialTooltip.dismiss(CLOSE_TOOLTIP_DURATION, new Runnable() {
            @Override
            public void run() {
                startScene6AfterAnim();
            }
        });
    }

    private void startScene6AfterAnim() {
        tutorialTooltip.setTitle(R.string.tutorial_scene_six_title);
        tutorialTooltip.setBody(R.string.tutorial_scene_six_body);
        tutorialTooltip.setLeftButton(R.string.tutorial_scene_six_left);
        tutorialTooltip.setRightButton(R.string.tutorial_scene_six_right);
        // The tooltip opens centred with no anchor view.
        tutorialTooltip.showToolTipInCenter(OPEN_TOOLTIP_DURATION);
        // replace the tooltip image with the medal layout
        FrameLayout frameLayout = (FrameLayout)tutorialTooltip.findViewById(R.id.tooltip_image_view_layout);
        // The old content is cleared first, so entering this scene again does not stack a second
        // medal layout.
        frameLayout.removeAllViews();
        // inflate the medal layout
        final View medalLayout = mActivity.getLayoutInflater().inflate(R.layout.tooltip_medal_layout, frameLayout);
        // set everything to alpha 0
        medalLayout.findViewById(R.id.image_view_medal).setAlpha(0f);
        medalLayout.findViewById(R.id.image_view_ribbon).setAlpha(0f);
        medalLayout.findViewById(R.id.image_view_shadow).setAlpha(0f);
        // The handler posts to the looper of the calling thread. The 500 ms delay is longer than
        // the 400 ms tooltip open, so the medal spins in after the tooltip has opened.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // spin in the medal
                startScene6MedalAnim(medalLayout);
            }
        }, SHOW_MEDAL_DELAY);
    }

    private void startScene6MedalAnim(final View medalLayout) {
        // spin in the medal, and when that animation is over
        // put the ribbon thing in
        if (medalLayout != null) {
            View mMedal = medalLayout.findViewById(R.id.image_view_medal);
            mMedal.setAlpha(1f);
            // The medal is made opaque but scaled to zero, so it grows from nothing while turning.
            mMedal.setScaleX(0f);
            mMedal.setScaleY(0f);
            // rotationBy is relative, so each run adds another 180 degrees to the current
            // rotation.
            mMedal.animate().rotationBy(180f).scaleX(1f).scaleY(1f).setDuration(MEDAL_OPEN_DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    startScene6RibbonAnim(medalLayout);
                }
            });
        }
    }

    private void startScene6RibbonAnim(View medalLayout) {
        // Without a layout, nothing happens.
        if (medalLayout != null) {
            View shadow = medalLayout.findViewById(R.id.image_view_shadow);
            View ribbon = medalLayout.findViewById(R.id.image_view_ribbon);
            ribbon.setAlpha(1f);
            // slide the ribbon up by the configured distance
            float originalRibbonY = ribbon.getResources().getDimension(R.dimen.ribbon_negative_translation);
            // The dimension is read in pixels and negated. A positive value moves the ribbon up by
            // that many pixels.
            float negativeManual = -1 * originalRibbonY;
            shadow.animate().alpha(1f).setDuration(RIBBON_OPEN_DURATION);
            // translationYBy adds to the current offset, so running this again shifts the ribbon
            // further. The shadow and ribbon animate together for 500 ms.
            ribbon.animate().translationYBy(negativeManual).setDuration(RIBBON_OPEN_DURATION);
        }
    }
}
