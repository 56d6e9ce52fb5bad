package com.braberel.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.braberel.android.R;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.ui.fragment.RestorePhotosFragment;

/**
 * Lists the user's dismissed cards (RestorePhotosFragment); restoring one clears its dismissed
 * flag, which puts it back in the card tabs.
 */
public class RestorePhotosActivity extends ToolbarActivity implements RestorePhotosFragment.Interaction {
    private static final String TAG = RestorePhotosActivity.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);
    private static final String RESTORE_PHOTOS_FRAGMENT = "restore_photos_fragment";

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, RestorePhotosActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // On recreation the FragmentManager restores the fragment.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, RestorePhotosFragment.newInstance(), RESTORE_PHOTOS_FRAGMENT)
                    .commit();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_restore_photos;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLogoutBroadcastReceived() {
        logger.debug("onLogoutBroadcastReceived()");
        finish();
    }

    @Override
    public void onClusterRestored(Cluster cluster, int actionType) {
        if (cluster != null) {
            cluster.setDismissed(false);
            cluster.updateSync(getContentResolver(), AccountProvider.URI_CLUSTERS);
        }
    }
}
