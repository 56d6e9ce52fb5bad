/*
 * Hosts the welcome tour shown before registration: a container for the tour fragments, plus a
 * terms-of-service fragment that starts hidden. Fragment callbacks drive the flow. Continue swaps
 * the detail fragment into the container, the TOS link slides the TOS fragment into view, and
 * continuing from the detail fragment launches PhoneInputActivity. Both fragment steps go on the
 * back stack, so the back key undoes them one at a time before it leaves the activity. onCreate
 * also turns on uploads over cellular data.
 */
package com.braberel.android.ui.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.braberel.android.R;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.ui.fragment.WelcomeTourDetailFragment;
import com.braberel.android.ui.fragment.WelcomeTourFragment;
import com.braberel.android.util.AppSharedPreferencesUtil;

/**
 * {@link com.braberel.android.ui.activity.PoolActivity} for the Welcome Tour Screen before
 * the user begins account registration.
 */
public class WelcomeTourActivity extends PoolActivity implements WelcomeTourFragment.Interaction, WelcomeTourDetailFragment.Interaction {
    private final static String TAG = WelcomeTourActivity.class.getSimpleName();

    public static Intent newIntent(Context packageContext) {
        Intent intent = new Intent(packageContext, WelcomeTourActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the existing task, so this activity becomes its
        // root and back from it does not return to earlier activities.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    private final AppLogger logger = new AppLogger(TAG);

    @Override
    public void onLogoutBroadcastReceived() {
        logger.debug("onLogoutBroadcastReceived()");
        // A logout closes the tour instead of being ignored.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        // The layout must be set before the lookup below, which finds the TOS fragment by id in
        // that layout.
        setContentView(R.layout.activity_welcome_tour);

        // Hide the TOS Fragment
        Fragment tosFragment = getFragmentManager().findFragmentById(R.id.tos_fragment);
        // The TOS fragment is hidden, not removed, so loadTosFragment can show the same instance
        // later.
        getFragmentManager().beginTransaction().hide(tosFragment).commit();

        // Allow uploads over cellular data during onboarding
        AppSharedPreferencesUtil
                .putBoolean("pref_key_upload_using_cellular_data", true);
    }

    /**
     * Load the WelcomeTourDetailFragment
     */
    private void loadDetailFragment() {
        WelcomeTourDetailFragment fragment = WelcomeTourDetailFragment.newInstance();
        // Adding to the back stack lets onBackPressed pop back to the fragment that was replaced.
        getFragmentManager().beginTransaction().replace(R.id.container, fragment)
                .addToBackStack(null).commit();
    }

    /**
     * Load the TOS Fragment
     */
    private void loadTosFragment() {
        Fragment tosFragment = getFragmentManager().findFragmentById(R.id.tos_fragment);
        // The four animator arguments are enter, exit, pop-enter and pop-exit. Showing slides the
        // fragment up, and popping it from the back stack slides it down.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_up, 0, 0, R.animator.slide_down)
                .show(tosFragment).addToBackStack(null).commit();
    }

    /**
     * Start the {@link com.braberel.android.ui.activity.PhoneInputActivity}
     */
    private void startPhoneConfirmation() {
        Intent intent = PhoneInputActivity.newIntent(this);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Pops one fragment step, either the detail or the TOS fragment, per back press, and falls
        // through to the default action only when the stack is empty.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /** Listeners **/
    @Override
    public void onDetailContinueClicked() {
        startPhoneConfirmation();
    }

    @Override
    public void onContinueClicked() {
        loadDetailFragment();
    }

    @Override
    public void onTosClicked() {
        loadTosFragment();
    }
    /** Listeners End **/
}
