package com.braberel.android.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.braberel.android.R;
import com.braberel.android.logging.AppLogger;

/**
 * A base Activity that inflates its layout and sets up the toolbar found in it
 */
public abstract class ToolbarActivity extends PoolActivity {

    private final String TAG = getClass().getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before setUpToolbar(), which looks the toolbar up by id.
        setContentView(getLayoutResource());
        setUpToolbar();
    }

    protected abstract int getLayoutResource();

    /**
     * Sets up the toolbar in each activity.
     */
    private void setUpToolbar() {
        logger.debug("setUpToolbar");

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Layouts without R.id.toolbar get no support action bar here, so subclasses check
        // getSupportActionBar() for null.
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            toolbar.setLogo(R.drawable.logo);
        }
    }
}
