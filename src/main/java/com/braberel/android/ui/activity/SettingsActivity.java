/*
 * Hosts the settings screen: on first creation it adds the settings fragment, then turns that
 * fragment's button callbacks into screen launches, outgoing intents and preference writes. A
 * progress dialog follows bug report progress. The bug report receiver is registered in onStart
 * and unregistered in onStop, so its started, finished and failed callbacks show and hide that
 * dialog only while the activity is visible. Whether the dialog is showing is saved with the
 * instance state and restored on recreation. Confirming an unlink sends a logout broadcast. When
 * that broadcast arrives here, the activity stops the services, wipes stored preferences,
 * credentials and account data, opens the welcome tour and finishes.
 */
package com.braberel.android.ui.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import com.braberel.android.PoolApplication;
import com.braberel.android.R;
import com.braberel.android.broadcast_receivers.BugReportBroadcastReceiver;
import com.braberel.android.broadcast_receivers.LogoutBroadcastReceiver;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.services.ClusterService;
import com.braberel.android.services.LocationService;
import com.braberel.android.ui.dialog.BugReportDialogFragment;
import com.braberel.android.ui.dialog.UnlinkDialogFragment;
import com.braberel.android.ui.fragment.SettingsFragment;
import com.braberel.android.util.AnalyticsUtil;
import com.braberel.android.util.AppSharedPreferencesUtil;
import com.braberel.android.util.InAppNotificationUtil;

@SuppressWarnings("unused")
public class SettingsActivity extends ToolbarActivity implements
        SettingsFragment.Interaction, UnlinkDialogFragment.Interaction, BugReportBroadcastReceiver.BugReportListener {

    /**
     * Tag under which the settings fragment is added to the container; it is not read back
     * anywhere in this class.
     */
    private static final String SETTINGS_FRAGMENT = "sharing_fragment";

    /**
     * Boolean for whether or not the dialog should be re-created upon state restore
     */
    private static final String BOOLEAN_DIALOG_IN_PROGRESS = "com.braberel.android.ui.activity.BOOLEAN_DIALOG_IN_PROGRESS";

    /**
     * Created in onCreate with this activity as its listener, so it already exists when onStart
     * registers it.
     */
    private BugReportBroadcastReceiver mBugReportBroadcastReceiver;

    /**
     * Builds an explicit intent for this activity, with an empty extras bundle, and starts it from
     * the given context.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);

        Bundle bundle = new Bundle();
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    /**
     * Dialog to show while submitting the bug report
     */
    private ProgressDialog progressDialog;

    /**
     * Logger for this class
     */
    private final AppLogger logger = new AppLogger(getClass().getSimpleName());

    /**
     * The dialog is set up before the restore branch, so a saved "in progress" flag always has a
     * dialog to show again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setupProgressDialog();

        // Only a fresh start adds the fragment; on recreation the fragment manager restores it,
        // and adding it again would put a second copy in the container.
        if (savedInstanceState == null) {
            loadSettingsFragment();
        } else { // restore state
            // A missing key reads as false, so a state saved without the flag never shows the
            // dialog.
            final boolean inProgress = savedInstanceState.getBoolean(BOOLEAN_DIALOG_IN_PROGRESS, false);

            if (inProgress && progressDialog != null) {
                progressDialog.show();
            }
        }

        mBugReportBroadcastReceiver = new BugReportBroadcastReceiver(this);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_settings;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // The Up arrow just finishes this activity instead of navigating to a parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with the unregister in onStop, so each visible period registers the same receiver
        // instance exactly once.
        BugReportBroadcastReceiver.registerBroadcastReceiver(this, mBugReportBroadcastReceiver);
    }


    @Override
    public void onStop() {
        super.onStop();
        BugReportBroadcastReceiver.unregisterBroadcastReceiver(this, mBugReportBroadcastReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves false when the dialog was never created; otherwise saves whether it is currently
        // showing.
        outState.putBoolean(BOOLEAN_DIALOG_IN_PROGRESS, progressDialog == null ? false : progressDialog.isShowing());
    }

    /**
     * Teardown order: stop the location and cluster services, clear preferences, then credentials,
     * then stored data, and only then open the welcome tour and close settings.
     */
    @Override
    public void onLogoutBroadcastReceived() {
        logger.debug("onLogoutBroadcastReceived()");

        LocationService.stopService(this);
        ClusterService.stopService(this);

        clearAppSharedPreferences();
        clearUserCredentials();
        clearDatabases();

        startWelcomeTourActivity();

        finish();
    }

    private void setupProgressDialog() {
        // Indeterminate, so it shows a spinner with the in-progress message and no percentage; one
        // dialog per activity instance is reused for every report.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.snackbar_bug_report_in_progress));
    }

    private void startWelcomeTourActivity() {
        final Intent intent = WelcomeTourActivity.newIntent(this);
        startActivity(intent);
    }

    private void startInviteContactsActivity() {
        final Intent intent = InviteContactsActivity.newIntent(this);
        startActivity(intent);
    }

    private void clearAppSharedPreferences() {
        // Clears every key in the app preferences; commit writes synchronously and its boolean
        // result is ignored.
        AppSharedPreferencesUtil.getSharedPreferencesEditor().clear().commit(); // TODO: Consider using apply()
    }

    private void clearUserCredentials() {
        PoolApplication.getMediaFireClient()
                       .getCredentialStore()
                       .clear();
    }

    /**
     * Clears the client's session store first, then deletes the rows of each listed account
     * content URI through the content resolver.
     */
    private void clearDatabases() {
        PoolApplication.getMediaFireClient()
                       .getSessionStore()
                       .clear();

        // A null selection deletes every row; the logging and analytics databases stay.
        final Uri[] accountTables = { AccountProvider.URI_CLUSTERS, AccountProvider.URI_CLUSTER_FRIENDS,
                AccountProvider.URI_CLUSTER_MEDIA, AccountProvider.URI_FILE_TRANSFERS, AccountProvider.URI_FRIENDS,
                AccountProvider.URI_LOCATIONS, AccountProvider.URI_MEDIA, AccountProvider.URI_METADATA,
                AccountProvider.URI_TRANSACTIONS, AccountProvider.URI_TRANSACTION_FRIENDS,
                AccountProvider.URI_TRANSACTION_MEDIA, AccountProvider.URI_NOTIFICATIONS,
                AccountProvider.URI_ANNOUNCEMENTS };
        // Each URI is deleted independently; a table with no rows simply deletes nothing.
        for (Uri accountTable : accountTables) {
            getContentResolver().delete(accountTable, null, null);
        }
    }

    /**
     * Uses add rather than replace, which is why onCreate calls it only when there is no saved
     * state.
     */
    private void loadSettingsFragment() {
        final SettingsFragment settingsFragment = SettingsFragment.newInstance();

        getFragmentManager().beginTransaction()
                            .add(R.id.container, settingsFragment, SETTINGS_FRAGMENT)
                            .commit();
    }

    @Override
    public void onCellularDataToggled(boolean useCellularData) {
        logger.debug("onCellularDataToggled(" + (useCellularData ? "on" : "off") + ")");
        // Stores the toggle under this exact preference key, so any reader must use the same
        // string.
        AppSharedPreferencesUtil.putBoolean("pref_key_upload_using_cellular_data",
                                            useCellularData);
    }

    @Override
    public void onInviteFriendsPressed() {
        logger.debug("onInviteFriendsPressed()");
        startInviteContactsActivity();
    }

    @Override
    public void onRestoreDismissedPhotosPressed() {
        logger.debug("onRestoreDismissedPhotosPressed()");
        // The analytics event is logged before the restore screen is launched.
        AnalyticsUtil.logRestoreDismissedMediaViaSettings();
        RestorePhotosActivity.startActivity(this);
    }

    @Override
    public void onSendBugReportPressed() {
        logger.debug("onSendBugReportPressed()");
        // Shown with a null tag; the report's progress comes back through the bug report receiver
        // callbacks below.
        BugReportDialogFragment.newInstance()
                               .show(getFragmentManager(), null);
    }

    @Override
    public void onEmailSupportPressed() {
        logger.debug("onEmailSupportPressed()");
        AnalyticsUtil.logEmailSupportViaSettings();

        final String[] email = { getString(R.string.fragment_settings_string_support_email_recipient) };
        final String subject = getString(R.string.fragment_settings_string_support_email_subject);
        // The format string takes manufacturer, model and a fixed build label in that order, so
        // its placeholders must match these three arguments.
        final String body = String.format(getString(R.string.fragment_settings_string_support_email_body),
                                          Build.MANUFACTURER,
                                          Build.MODEL,
                                          "1.2.2(64)");

        sendEmail(email, subject, body);
    }

    @Override
    public void onSendFeedbackPressed() {
        logger.debug("onSendFeedbackPressed()");
        AnalyticsUtil.logEmailFeedbackViaSettings();

        final String[] email = { getString(R.string.fragment_settings_string_feedback_email_recipient) };
        final String subject = getString(R.string.fragment_settings_string_feedback_email_subject);
        // Same three-argument body format as the support email, filled from the feedback string
        // resources.
        final String body = String.format(getString(R.string.fragment_settings_string_feedback_email_body),
                                          Build.MANUFACTURER,
                                          Build.MODEL,
                                          "1.2.2(64)");

        sendEmail(email, subject, body);
    }

    /**
     * ACTION_SENDTO with "mailto:" data limits the choice to email apps; recipients, subject and
     * body travel as extras.
     */
    private void sendEmail(final String[] email, final String subject, final String body) {
        final Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, email);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);

        // If no installed app can handle the email intent, nothing is started and the user gets no
        // message.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onRateThisAppPressed() {
        logger.debug("onRateThisAppPressed()");

        final String appPackageName = getPackageName();

        try {
            // Tries the store app's URI first; if no app handles it, startActivity throws
            // ActivityNotFoundException and the web page for the same package is opened instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                                     Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }

    }

    @Override
    public void onReplayTutorialPressed() {
        logger.debug("onReplayTutorialPressed()");
        // Only sets the flag for showing the onboarding tutorial and closes settings; this
        // activity does not start the tutorial itself.
        AppSharedPreferencesUtil.putBoolean("pref_boolean_key_show_onboarding_tutorial", true);
        finish();
    }

    @Override
    public void onHelpCenterPressed() {
        logger.debug("onHelpCenterPressed()");

        // The help center address comes from a string resource and is opened with a plain view
        // intent.
        String url = getResources().getString(R.string.fragment_settings_help_center_url);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public void onUnlinkPressed() {
        // Only shows the confirmation dialog; the actual unlink happens in onUnlinkConfirm once
        // the dialog reports back.
        UnlinkDialogFragment.newInstance().show(getFragmentManager(), null);
    }

    @Override
    public void onUnlinkConfirm() {
        logger.debug("onUnlinkConfirm()");
        // Cleanup is not done here directly; it runs in onLogoutBroadcastReceived when the
        // broadcast is delivered.
        LogoutBroadcastReceiver.sendLogoutBroadcast(this);
    }

    @Override
    public void bugReportFailed() {
        if (progressDialog != null) {
            // hide keeps the dialog object for later reports; both calls are null-guarded although
            // onCreate always creates it.
            progressDialog.hide();
        }

        InAppNotificationUtil.showText(findViewById(android.R.id.content),
                                       R.string.snackbar_bug_report_failure);
    }

    @Override
    public void bugReportStarted() {
        // Called when the report starts.
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    public void bugReportFinished() {
        if (progressDialog != null) {
            progressDialog.hide();
        }

        // The result snackbar is attached to the activity's root content view.
        InAppNotificationUtil.showText(findViewById(android.R.id.content),
                                       R.string.snackbar_bug_report_success);
    }
}
