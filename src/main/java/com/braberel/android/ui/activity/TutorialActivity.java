/*
 * Runs a step-by-step onboarding tutorial as a state machine over mCurrentScene, which goes from
 * scene 0 to scene 6. Every forward or backward move ends in onRightButton or onLeftButton,
 * whichever input starts it: the tooltip buttons, the contact fragment callbacks, card dismissal,
 * the circle layout or the back key. Each move first updates the scene number and then asks
 * TutorialSceneManager to play the matching transition. The first move is posted to run 500 ms
 * after onCreate. The dismiss button, or a forward move from scene 6, stores false under the
 * onboarding-tutorial preference key and finishes the activity.
 */
package com.braberel.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.braberel.android.R;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.ui.TutorialSceneManager;
import com.braberel.android.ui.TutorialViewHelper;
import com.braberel.android.ui.fragment.ChooseContactsTutorialFragment;
import com.braberel.android.ui.views.TutorialTooltip;
import com.braberel.android.util.AppSharedPreferencesUtil;

public class TutorialActivity extends ToolbarActivity implements TutorialTooltip.TooltipListener, ChooseContactsTutorialFragment.Interaction, View.OnClickListener, TutorialViewHelper.TutorialViewCallback {
    private final AppLogger logger = new AppLogger(getClass().getSimpleName());

    /**
     * Delay in milliseconds before the posted runnable in onCreate moves the tutorial from scene 0
     * to scene 1.
     */
    private static final long TUTORIAL_START_DELAY = 500;
    /**
     * Scene ids are consecutive, so each forward step in onRightButton adds one and each backward
     * step in onLeftButton subtracts one.
     */
    private static final int SCENE_0_STARTING = 0;
    private static final int SCENE_1_TAB_VIEW = 1;
    private static final int SCENE_2_SUGGESTED_FRIENDS = 2;
    private static final int SCENE_3_ADD_FRIENDS = 3;
    private static final int SCENE_4_CHOOSE_FRIENDS = 4;
    private static final int SCENE_5_SWIPE_CARD = 5;
    private static final int SCENE_6_FINISHING = 6;

    /**
     * Only onCreate, onRightButton and onLeftButton assign this, and the other callbacks branch on
     * it.
     */
    private int mCurrentScene;
    private TutorialTooltip mTutorialTooltip;
    private TutorialViewHelper mTutorialViewHelper;
    private TutorialSceneManager tutorialSceneManager;

    public static Intent newIntent(Context context) {
        return new Intent(context, TutorialActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Starting at scene 0 makes the first onRightButton call take the startScene1FromNothing
        // branch.
        mCurrentScene = SCENE_0_STARTING;

        // The tooltip is looked up before the scene manager is built, because the manager receives
        // this same instance.
        mTutorialTooltip = (TutorialTooltip) findViewById(R.id.tooltip);
        mTutorialTooltip.setListener(this);

        // Setup the views
        mTutorialViewHelper = new TutorialViewHelper(this);
        // Passes the activity as the TutorialViewCallback, which is how card dismissal and contact
        // display reach this class.
        mTutorialViewHelper.setupView(this);

        // Controller class that manages the scene of the tutorial
        tutorialSceneManager = new TutorialSceneManager(this, mTutorialTooltip);

        // Set the Dismiss Button
        View dismissButtonView = findViewById(R.id.dismiss_tutorial);
        setupDismissTutorialButton(dismissButtonView);

        // Start the tutorial
        Handler handler = new Handler();
        // onCreate runs on the main thread, so this Handler posts the runnable back to that
        // thread; it runs once, after TUTORIAL_START_DELAY.
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                onRightButton();
            }
        }, TUTORIAL_START_DELAY);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_tutorial;
    }

    @Override
    public void onLogoutBroadcastReceived() {}


    private void setupDismissTutorialButton(View dismissButtonView) {
        dismissButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTutorialFinished();
            }
        });
    }

    /**
     * Only scene 3 reacts to a circle tap, by moving to scene 4; taps in any other scene do
     * nothing.
     */
    private void onCircleLayoutClicked() {
        switch (mCurrentScene) {
            case SCENE_3_ADD_FRIENDS:
                onRightButton();
                break;
        }
    }

    private void onTutorialFinished() {
        // The flag is written before finish(), so it is stored both when the user dismisses early
        // and when the tutorial completes.
        AppSharedPreferencesUtil.putBoolean("pref_boolean_key_show_onboarding_tutorial", false);

        finish();
    }

    /** Listeners **/
    @Override
    public void onCardDismissed() {
        // A card dismissal only counts during scene 5, where it moves the tutorial to scene 6.
        switch (mCurrentScene) {
            case SCENE_5_SWIPE_CARD:
                onRightButton();
                break;
        }
    }

    @Override
    public void onContactViewShown(View contactContainerView) {
        // Hands the shown contact container to the scene manager without checking mCurrentScene.
        tutorialSceneManager.continueScene4FromScene3(contactContainerView);
    }

    @Override
    public void onFriendClicked() {
        // Advances one scene from whatever the current scene is; for example, a click in scene 4
        // moves to scene 5.
        onRightButton();
    }

    /**
     * Steps back one scene for scenes 2 to 5; scenes 0, 1 and 6 leave the scene unchanged. The
     * block after the switch runs in every case. In scene 3 it calls setOnClickListener, which
     * also makes the circle layout clickable again. In every other scene setClickable(false) turns
     * taps off and leaves the listener attached.
     */
    @Override
    public void onLeftButton() {
        switch (mCurrentScene) {
            case SCENE_2_SUGGESTED_FRIENDS:
                mCurrentScene = SCENE_1_TAB_VIEW;
                tutorialSceneManager.startScene1FromScene2();
                break;
            case SCENE_3_ADD_FRIENDS:
                mCurrentScene = SCENE_2_SUGGESTED_FRIENDS;
                tutorialSceneManager.startScene2FromScene3();
                break;
            case SCENE_4_CHOOSE_FRIENDS:
                mCurrentScene = SCENE_3_ADD_FRIENDS;
                tutorialSceneManager.startScene3FromScene4(mTutorialViewHelper);
                break;
            case SCENE_5_SWIPE_CARD:
                mCurrentScene = SCENE_4_CHOOSE_FRIENDS;
                tutorialSceneManager.startScene4FromScene5();
                break;
        }

        // Enable / Disable circle layout clickability based on the scene
        if (mCurrentScene == SCENE_3_ADD_FRIENDS)
            findViewById(R.id.circle_layout).setOnClickListener(this);
        else
            findViewById(R.id.circle_layout).setClickable(false);
    }

    @Override
    public void onRightButton() {
        // Each case sets the next scene before starting its transition, so callbacks fired during
        // the transition already see the new scene. Scene 6 finishes the tutorial and leaves
        // mCurrentScene at 6.
        switch (mCurrentScene) {
            case SCENE_0_STARTING:
                mCurrentScene = SCENE_1_TAB_VIEW;
                tutorialSceneManager.startScene1FromNothing();
                break;
            case SCENE_1_TAB_VIEW:
                mCurrentScene = SCENE_2_SUGGESTED_FRIENDS;
                tutorialSceneManager.startScene2FromScene1();
                break;
            case SCENE_2_SUGGESTED_FRIENDS:
                mCurrentScene = SCENE_3_ADD_FRIENDS;
                tutorialSceneManager.startScene3FromScene2();
                break;
            case SCENE_3_ADD_FRIENDS:
                mCurrentScene = SCENE_4_CHOOSE_FRIENDS;
                tutorialSceneManager.startScene4FromScene3();
                break;
            case SCENE_4_CHOOSE_FRIENDS:
                mCurrentScene = SCENE_5_SWIPE_CARD;
                tutorialSceneManager.startScene5FromScene4(mTutorialViewHelper);
                break;
            case SCENE_5_SWIPE_CARD:
                mCurrentScene = SCENE_6_FINISHING;
                tutorialSceneManager.startScene6FromScene5();
                break;
            case SCENE_6_FINISHING:
                onTutorialFinished();
                break;
        }

        // Enable / Disable circle layout clickability based on the scene
        if (mCurrentScene == SCENE_3_ADD_FRIENDS)
            findViewById(R.id.circle_layout).setOnClickListener(this);
        else
            findViewById(R.id.circle_layout).setClickable(false);
    }
    /** Listeners End **/


    /** In the middle scenes, back steps to the previous scene instead of leaving **/
    @Override
    public void onBackPressed() {
        // Scenes 2 to 5 use the back key to step to the previous scene. Scenes 0, 1 and 6 take the
        // default back action, which does not write the tutorial preference.
        switch (mCurrentScene) {
            case SCENE_2_SUGGESTED_FRIENDS:
            case SCENE_3_ADD_FRIENDS:
            case SCENE_4_CHOOSE_FRIENDS:
            case SCENE_5_SWIPE_CARD:
                onLeftButton();
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The circle layout is the only view that gets this activity as its click listener, in
        // onLeftButton and onRightButton.
        switch(view.getId()) {
            case R.id.circle_layout:
                onCircleLayoutClicked();
                break;
        }
    }
}
