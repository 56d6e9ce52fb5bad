package com.braberel.android.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.braberel.android.PoolApplication;
import com.braberel.android.R;
import com.braberel.android.async_tasks.ValidateCredentialsTask;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.ui.fragment.LaunchFragment;
import com.braberel.android.util.IntentUtil;
import com.braberel.android.util.NetworkUtil;
import com.mediafire.sdk.MediaFireException;
import com.mediafire.sdk.response_models.user.UserGetSessionTokenResponse;

/**
 * Startup router. With no stored credentials it goes to the welcome tour; otherwise it goes to the
 * card view, validating the session first when online. Every route finishes this activity.
 */
public class LaunchActivity extends PoolActivity implements ValidateCredentialsTask.OnValidateCredentialsCallback {
	private static final String TAG = LaunchActivity.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);
	private Bundle savedInstanceState;

	public static Intent newIntent(Context context, boolean checkForNewImages) {
		return IntentUtil.newIntent(context, checkForNewImages, LaunchActivity.class);
	}

	public static Intent newIntentForCluster(Context context, Cluster cluster) {
		return IntentUtil.newIntentForCluster(context, cluster, LaunchActivity.class);
	}

	public static Intent newIntentForReceivedNotification(Context context) {
		return IntentUtil.newIntentForReceivedNotification(context, LaunchActivity.class);
	}

    public static Intent newIntentForCreatedNotification(Context context) {
        return IntentUtil.newIntentForCreatedNotification(context, LaunchActivity.class);
    }

    @Override
    public void onLogoutBroadcastReceived() {
        logger.debug("onLogoutBroadcastReceived()");
        // exit this activity on logout
        finish();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle("");
		}

		setContentView(R.layout.activity_launch);

		// Kept so onResume can tell a fresh start from a recreation.
		this.savedInstanceState = savedInstanceState;
	}

	@Override
	public void onResume() {
		super.onResume();

		// only add the launch fragment when the activity is not being recreated
		if (savedInstanceState == null) {
			// Create and add fragment.
			loadLaunchFragment();
		}

        // determine whether any credentials are stored
        boolean haveCredentialsStored = (PoolApplication.getMediaFireClient().getCredentialStore().getTypeStored() != 0);

		// are the user credentials stored
		if (!haveCredentialsStored) {
			// A getTypeStored() result of zero is taken to mean no credentials are stored.
			loadWelcomeActivity();
		} else {
            // validate the session only when there is a network connection,
            // otherwise continue on with the cached session
            if (!NetworkUtil.isNetworkConnected()) {
                Toast.makeText(this, R.string.no_network_connection, Toast.LENGTH_SHORT).show();
                // Offline, the cached session is used as is, after a short notice.
                loadCardViewActivity();
            } else {
                // launch validate credentials task
                ValidateCredentialsTask validateCredentialsTask =
                        new ValidateCredentialsTask(PoolApplication.getMediaFireClient(), this);

                // Runs on the thread pool executor so it is not queued behind other AsyncTasks on
                // the default serial executor. The result arrives through one of the three
                // callbacks below.
                validateCredentialsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
		}
	}

	private void loadLaunchFragment() {
        logger.debug("loadLaunchFragment()");
		Fragment fragment = LaunchFragment.newInstance();
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.container, fragment);
		fragmentTransaction.commit();
	}

	private void loadWelcomeActivity() {
        logger.debug("loadWelcomeActivity()");
		Intent intent = WelcomeTourActivity.newIntent(this);
		startActivity(intent);
		// Finished so that back from the tour does not return to this launch screen.
		finish();
	}

	private void loadCardViewActivity() {
		// Passes the startup intent along, which carries whatever extras the newIntent factories
		// above added.
		Intent intent = CardViewActivity.newIntentFromStartup(this, getIntent());
		startActivity(intent);
		finish();
	}

    // callback when a session key has been validated successfully
    @Override
    public void onValidateCredentialsSuccess(UserGetSessionTokenResponse result) {
        // validated session key, continue on
        loadCardViewActivity();
    }

    // callback when theres an api error validating the session key
    @Override
    public void onValidateCredentialsApiError(UserGetSessionTokenResponse result) {
        // the user needs to login again
        logger.debug("onValidateCredentialsApiError");
        // An API error means the stored session is not accepted, so the user logs in again through
        // the welcome tour.
        loadWelcomeActivity();
    }

    // callback when theres an exception validating the session key
    @Override
    public void onValidateCredentialsException(MediaFireException exception) {
        // no exception, continue on
        if (exception == null) {
            // A null exception is handled the same as a successful validation.
            loadCardViewActivity();
            return;
        }

        // decide what to do based on error
        switch (exception.getError()) {

            // these errors keep the stored session, continue on
            case 10:
            case 20:
            case 30:
            case 50:
            case 60:
            case 100:
            case 110:
            case 200:
            case 300:
            case 310:
                // For every code listed above, the stored session is kept and startup continues to
                // the cards.
                loadCardViewActivity();
                break;

            // Code 40 and every unlisted code send the user back to log in.
            case 40:
                loadWelcomeActivity();
                break;

            // for any other error code, assume we need to login again
            default:
                loadWelcomeActivity();
        }
    }
}
