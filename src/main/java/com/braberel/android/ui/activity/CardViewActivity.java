/*
 * Main card screen: it hosts the tabbed card lists, opens a card full screen, and controls when
 * share, save and dismiss actions really run. A fresh creation starts the background services.
 * onStart and onStop register and unregister the share-status and add-cards receivers and start or
 * cancel a repeating alarm that checks for notifications. onResume starts contact and junctures
 * syncs each time. Each card callback first checks a per-action preference flag; until that flag
 * is set, it shows a SwipeWarningDialogFragment carrying all the arguments instead of acting. Once
 * the flag is set, it runs the base action, closes any full-screen card, and offers an undo or an
 * SMS invite.
 */
package com.braberel.android.ui.activity;

import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.braberel.android.InviteFriendsCardAlarm;
import com.braberel.android.PoolApplication;
import com.braberel.android.R;
import com.braberel.android.async_tasks.RetryAsyncTask;
import com.braberel.android.async_tasks.UserSetSettingsTask;
import com.braberel.android.broadcast_receivers.AddCardsBroadcastReceiver;
import com.braberel.android.broadcast_receivers.ShareStatusBroadcastReceiver;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.ClusterFriend;
import com.braberel.android.database.account.Friend;
import com.braberel.android.database.account.Media;
import com.braberel.android.database.account.ShareDirection;
import com.braberel.android.database.account.Transaction;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.services.ClusterService;
import com.braberel.android.services.LocationService;
import com.braberel.android.services.intent_service.CheckMediaFireNotificationsIntentService;
import com.braberel.android.services.intent_service.ContactSyncIntentService;
import com.braberel.android.services.intent_service.DownloadIntentService;
import com.braberel.android.services.intent_service.HandleJuncturesIntentService;
import com.braberel.android.services.intent_service.ReportLocationIntentService;
import com.braberel.android.services.intent_service.UpdateCardTitlesIntentService;
import com.braberel.android.services.intent_service.UploadIntentService;
import com.braberel.android.ui.ActivityViewInterface;
import com.braberel.android.ui.CardViewLoadingHelper;
import com.braberel.android.ui.ClusterActionHelper;
import com.braberel.android.ui.GcmRegisterActivityHelper;
import com.braberel.android.ui.TabHelper;
import com.braberel.android.ui.dialog.InviteTextMessageDialogFragment;
import com.braberel.android.ui.dialog.SwipeWarningDialogFragment;
import com.braberel.android.ui.fragment.AbstractCardInteractionFragment;
import com.braberel.android.ui.fragment.AbstractCardViewFragment;
import com.braberel.android.ui.fragment.BaseTabFragment;
import com.braberel.android.ui.fragment.SingleCardFragment;
import com.braberel.android.util.AppSharedPreferencesUtil;
import com.braberel.android.util.InAppNotificationUtil;
import com.braberel.android.util.IntentUtil;
import com.braberel.android.util.database_query.ClusterDBUtil;

import java.util.ArrayList;
import java.util.List;

public class CardViewActivity extends BaseCardActivity
        implements
        AbstractCardInteractionFragment.Interaction,
        SwipeWarningDialogFragment.Interaction,
        ActivityViewInterface,
        TabHelper.TabHelperInterface {

    private final AppLogger logger = new AppLogger(CardViewActivity.class.getSimpleName());

    /**
     * Tag used both to add the full-screen card fragment and to find it again for back handling
     * and hiding.
     */
    private static final String SINGLE_CARD_FRAGMENT = "single_card_fragment";

    private ShareStatusBroadcastReceiver mShareFailedBroadcastReceiver;
    private AddCardsBroadcastReceiver mAddCardsBroadcastReceiver;
    private GcmRegisterActivityHelper mGcmRegisterActivityHelper;
    private TabHelper mTabHelper;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, CardViewActivity.class);
        // NEW_TASK with CLEAR_TASK drops any existing task, so this activity becomes the only one
        // on the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    public static Intent newIntentFromStartup(Context context, Intent startupIntent) {
        // Builds an intent from the startup intent if possible; a null result falls back to the
        // plain task-clearing intent.
        Intent newIntent = IntentUtil.newIntentFromStartupIntent(context, startupIntent, CardViewActivity.class);
        if (newIntent == null) {
            newIntent = newIntent(context);
        }
        return newIntent;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_card_view;
    }

    private View getProgressBar() {
        return findViewById(R.id.content_loading_progress_bar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar may be absent, so the title is cleared only when it exists.
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setTitle("");
        }

        // One loading helper, bound to the progress bar and the content root, is shared by both
        // receivers, so share-status and add-cards events drive the same loading UI.
        CardViewLoadingHelper cardViewLoadingHelper = new CardViewLoadingHelper(this, getProgressBar(), findViewById(android.R.id.content));
        mShareFailedBroadcastReceiver = new ShareStatusBroadcastReceiver(cardViewLoadingHelper);
        mAddCardsBroadcastReceiver = new AddCardsBroadcastReceiver(cardViewLoadingHelper);

        mGcmRegisterActivityHelper = new GcmRegisterActivityHelper(this);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        mTabHelper = new TabHelper(tabLayout, this, getContentResolver());

        // Services, the invite alarm and the location report start only on a fresh creation, not
        // on recreation such as after rotation, where the tab helper restores its saved state
        // instead.
        if (savedInstanceState == null) {
            LocationService.startService(CardViewActivity.this);
            ClusterService.startActionStartService(this);
            UpdateCardTitlesIntentService.startActionUpdateCardTitles(this);
            InviteFriendsCardAlarm.startAlarmSyncIfNotValid(this);

            //Report location at CardView load
            Intent reportLocationIntent = ReportLocationIntentService.newIntentForReportStoredLocations(this);
            startService(reportLocationIntent);
        } else {
            mTabHelper.onResumeSavedInstanceState(savedInstanceState, tabLayout);
        }

        // Runs after mTabHelper is built in both branches, so a recreated activity applies the
        // launch intent's action again.
        handleIntentAction();
    }


    /**
     * Switches tabs or opens a cluster based on the launch intent's action. A null intent or
     * action, ACTION_DEFAULT, or any unknown action leaves the tabs unchanged.
     */
    private void handleIntentAction() {
        if (getIntent() != null) {
            String intentAction = getIntent().getAction();
            if (intentAction != null) {
                switch (intentAction) {
                    case "com.braberel.android.action.ACTION_DEFAULT":
                        break;
                    case "com.braberel.android.action.ACTION_SHOW_CREATED":
                        mTabHelper.goToAllTab();
                        break;
                    case "com.braberel.android.action.ACTION_SHOW_RECEIVED":
                        mTabHelper.goToReceivedTab();
                        break;
                    case "com.braberel.android.action.ACTION_SHOW_CLUSTER":
                        // If the intent lacks this extra, getParcelableExtra returns null and null
                        // is passed on to showCluster.
                        Cluster cluster = getIntent().getParcelableExtra("com.braberel.android.extras.EXTRA_CLUSTER");
                        mTabHelper.showCluster(cluster);
                        break;
                }
            }
        }
    }

    /**
     * Runs on every resume while the preference flag is false. It sends one request that sets the
     * default share link status to disabled. This method reads the flag but never writes it.
     */
    private void setMediaFireUserSettings() {
        boolean hasUserPreferencesBeenSet = AppSharedPreferencesUtil.getBoolean("key_boolean_user_preferences_set", false);
        if (!hasUserPreferencesBeenSet) {
            RetryAsyncTask.QueryParameter paramShareLinkStatus = new RetryAsyncTask.QueryParameter("default_share_link_status", "disabled");
            UserSetSettingsTask task = new UserSetSettingsTask(PoolApplication.getMediaFireClient(), 3);
            task.execute(paramShareLinkStatus);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The alarm is also cancelled in onStop; cancelling again here covers teardown without
        // relying on that order.
        stopPeekCache();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //Recreate the tab helper if the reference has been lost
        if (mTabHelper == null) {
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
            mTabHelper = new TabHelper(tabLayout, this, getContentResolver());
        }
    }


    /**
     * Opens the tutorial on every resume while the preference is true, which is also its default.
     * This method never clears it.
     */
    private void loadTutorial() {
        boolean tutorialShouldShow = AppSharedPreferencesUtil.getBoolean("pref_boolean_key_show_onboarding_tutorial", true);
        if (tutorialShouldShow) {
            Intent intent = TutorialActivity.newIntent(this);
            startActivity(intent);
        }
    }


    /**
     * Schedules the repeating check; passing true makes the first trigger immediate instead of 15
     * seconds later.
     */
    private void peekCache(boolean shouldSendImmediately) {
        peekCache(false, shouldSendImmediately);
    }

    private void stopPeekCache() {
        peekCache(true, false);
    }

    /**
     * Builds the same service intent with request code 0 for both scheduling and cancelling.
     * AlarmManager.cancel matches alarms by intent equality, so the cancel call removes the alarm
     * scheduled here.
     */
    private void peekCache(boolean cancel, boolean shouldSendImmediately) {
        logger.debug("peekCache(cancel=" + cancel + ")");
        Intent peekCacheIntent = CheckMediaFireNotificationsIntentService.getIntentActionPeekCache(this);
        PendingIntent pendingPeekCacheIntent = PendingIntent.getService(this, 0,
                peekCacheIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (cancel) {
            alarmManager.cancel(pendingPeekCacheIntent);
        } else {
            // The first trigger is now or 15 * 1000 = 15000 ms from now on the elapsed-realtime
            // clock. It then repeats about every 5 * 60 * 1000 = 300000 ms (5 minutes). Inexact
            // repeating lets the system shift it to batch with other alarms, and it wakes the device.
            alarmManager.setInexactRepeating(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (shouldSendImmediately ? 0 : 15 * 1000),
                    5 * 60 * 1000,
                    pendingPeekCacheIntent);
        }
    }

    private boolean shouldStartPeekCacheImmediately() {
        // A missing intent or one without extras means no immediate check; otherwise the boolean
        // extra decides, defaulting to false.
        if (getIntent() == null || getIntent().getExtras() == null) return false;
        return getIntent().getBooleanExtra("com.braberel.android.extras.EXTRA_CHECK_FOR_SHARED_IMAGES", false);
    }


    /**
     * The tab helper also acts as the scroll listener that tab fragments get from this activity.
     */
    public BaseTabFragment.ViewScrollListener getViewScrollListener() {
        return mTabHelper;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_card_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;
        // Only the settings item is handled here; every other item goes to the superclass, whose
        // result is returned.
        switch (item.getItemId()) {
            case R.id.menu_settings:
                SettingsActivity.startActivity(this);
                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
                break;
        }
        return success;
    }

    @Override
    public void onStart() {
        // Receivers and the alarm are set up in onStart and torn down in onStop, so they run only
        // while the activity is visible. Each start reschedules the alarm, immediately if the
        // launch intent asked to check for shared images.
        super.onStart();
        ShareStatusBroadcastReceiver.registerBroadcastReceiver(this, mShareFailedBroadcastReceiver);
        AddCardsBroadcastReceiver.registerBroadcastReceiver(this, mAddCardsBroadcastReceiver);

        boolean checkForMediaImmediately = shouldStartPeekCacheImmediately();
        peekCache(checkForMediaImmediately);
    }

    @Override
    public void onStop() {
        super.onStop();
        ShareStatusBroadcastReceiver.unregisterBroadcastReceiver(this, mShareFailedBroadcastReceiver);
        AddCardsBroadcastReceiver.unregisterBroadcastReceiver(this, mAddCardsBroadcastReceiver);
        stopPeekCache();
    }

    @Override
    public void onPause() {
        super.onPause();
        // mTabHelper is assumed non-null here; onCreate and onRestart both build it.
        mTabHelper.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mTabHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume: tutorial check, contact and junctures syncs, tab resume, Play
        // Services check and the one-off settings request.
        loadTutorial();
        ContactSyncIntentService.startActionSyncContacts(this);
        HandleJuncturesIntentService.startActionFetchJunctures(this);
        mTabHelper.onResume();
        // Rebuilds the GCM helper if the field was lost, so the Play Services check always has a
        // helper to run on.
        if (mGcmRegisterActivityHelper == null) {
            mGcmRegisterActivityHelper = new GcmRegisterActivityHelper(this);
        }
        mGcmRegisterActivityHelper.checkPlayServices();
        setMediaFireUserSettings();
    }

    @Override
    public void onBackPressed() {
        // Back first closes a visible full-screen card; only when none is shown does back leave
        // the activity.
        Fragment fragment = getFragmentManager().findFragmentByTag(SINGLE_CARD_FRAGMENT);
        if (fragment != null && fragment.isVisible()) {
            hideCardFragment();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns true and pops the top back stack entry whenever the tagged fragment exists, visible
     * or not. Callers treat true as the card having been open full screen.
     */
    private boolean hideCardFragment() {
        boolean fragmentHidden;
        Fragment fragment = getFragmentManager().findFragmentByTag(SINGLE_CARD_FRAGMENT);
        if (fragment != null) {
            getFragmentManager().popBackStack();
            fragmentHidden = true;
        } else {
            fragmentHidden = false;
        }
        return fragmentHidden;
    }

    private void showCardFragment(Transaction card) {
        Fragment singleCardFragment = SingleCardFragment.newInstance(card);
        // The card is added over full_container with slide animations and put on the back stack,
        // so both popBackStack and the back key remove it with the reverse animation.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_up, R.animator.slide_down,
                        R.animator.slide_up, R.animator.slide_down)
                .add(R.id.full_container, singleCardFragment, SINGLE_CARD_FRAGMENT)
                .addToBackStack(null)
                .commit();
    }

    //Takes the list of friends shared with and returns the ones that are neither invited nor Pool users
    private ArrayList<Friend> getFriendsToInvite(List<ClusterFriend> friendList) {
        // ClusterFriend entries are added as Friend. For example, from three friends where one is
        // invited and one is already a Pool user, only the third is returned.
        ArrayList<Friend> contactsList = new ArrayList<>();
        for (ClusterFriend friend : friendList) {
            if (!friend.isInvited() && !friend.isPoolUser()) {
                contactsList.add(friend);
            }
        }
        return contactsList;
    }

    // Checks warning flag and shows a SwipeWarningDialogFragment if necessary.
    @Override
    public void onShareOutgoingCard(Cluster cluster, List<Media> mediaList, List<ClusterFriend> friendList, List<Long> selectedMediaIds, int caller) {
        // The flag is only read here; until it is true, every share attempt opens the warning
        // dialog with all the arguments and nothing is shared.
        boolean hasUserSeenPositiveShareWarning = AppSharedPreferencesUtil.getBoolean("key_boolean_swipe_warning_positive_share_shown", false);
        if (!hasUserSeenPositiveShareWarning) {
            DialogFragment dialogFragment = SwipeWarningDialogFragment.newInstanceForShareOutgoingCard(cluster, mediaList, friendList, selectedMediaIds, caller);
            dialogFragment.show(getFragmentManager(), null);
        } else {
            // Starts the share through the base class, closes any full-screen card, then offers an
            // SMS invite only if some recipients are neither invited nor Pool users.
            super.onShareOutgoingCard(cluster, mediaList, friendList, selectedMediaIds, caller);
            hideCardFragment();
            ArrayList<Friend> contactsList = getFriendsToInvite(friendList);
            if (!contactsList.isEmpty()) {
                DialogFragment dialogFragment = InviteTextMessageDialogFragment.newInstance(contactsList);
                dialogFragment.show(getFragmentManager(), null);
            }
        }
    }

    // Checks warning flag and shows a SwipeWarningDialogFragment if necessary.
    @Override
    public void onSaveIncomingCard(Cluster cluster, List<Media> mediaList, Friend user, List<Long> selectedMediaIds, int caller) {
        // Same gating as the outgoing share but with its own flag; once the flag is set, the base
        // save runs and any full-screen card is closed, with no invite step.
        boolean hasUserSeenPositiveSaveWarning = AppSharedPreferencesUtil.getBoolean("key_boolean_swipe_warning_positive_receive_shown", false);
        if (!hasUserSeenPositiveSaveWarning) {
            DialogFragment dialogFragment = SwipeWarningDialogFragment.newInstanceForSaveIncomingCard(cluster, mediaList, user, selectedMediaIds, caller);
            dialogFragment.show(getFragmentManager(), null);
        } else {
            super.onSaveIncomingCard(cluster, mediaList, user, selectedMediaIds, caller);
            hideCardFragment();
        }

    }

    // Checks warning flag and shows a SwipeWarningDialogFragment if necessary.
    @Override
    public void onDismissOutgoingCard(Cluster cluster, List<Media> cardMedia,
                                      List<ClusterFriend> clusterFriends, int caller) {
        // Uses its own flag for the negative outgoing swipe, separate from the share flag.
        boolean hasUserSeenNegativeShareWarning = AppSharedPreferencesUtil.getBoolean(
                "key_boolean_swipe_warning_negative_share_shown", false);
        if (!hasUserSeenNegativeShareWarning) {
            DialogFragment dialogFragment = SwipeWarningDialogFragment.newInstanceForDismissOutgoingCard(cluster, cardMedia, clusterFriends, caller);
            dialogFragment.show(getFragmentManager(), null);
        } else {
            super.onDismissOutgoingCard(cluster, cardMedia, clusterFriends, caller);
            // The undo notification appears only when the dismiss came from the list, that is,
            // when no full-screen card had to be closed.
            boolean wasInFullScreenMode = hideCardFragment();
            if (!wasInFullScreenMode) {
                InAppNotificationUtil.showCardDismissed(findViewById(android.R.id.content), cluster, new CardRestoredListener(cluster));
            }
        }

    }

    // Checks warning flag and shows a SwipeWarningDialogFragment if necessary.
    @Override
    public void onDismissIncomingCard(Cluster cluster, List<Media> cardMedia, Friend friend, int caller) {
        // Same flow as the outgoing dismiss, gated by the negative-receive flag.
        boolean hasUserSeenNegativeSaveWarning = AppSharedPreferencesUtil.getBoolean("key_boolean_swipe_warning_negative_receive_shown", false);
        if (!hasUserSeenNegativeSaveWarning) {
            DialogFragment dialogFragment = SwipeWarningDialogFragment.newInstanceForDismissIncomingCard(cluster, cardMedia, friend, caller);
            dialogFragment.show(getFragmentManager(), null);
        } else {
            super.onDismissIncomingCard(cluster, cardMedia, friend, caller);
            boolean wasInFullScreenMode = hideCardFragment();
            if (!wasInFullScreenMode) {
                InAppNotificationUtil.showCardDismissed(findViewById(android.R.id.content), cluster, new CardRestoredListener(cluster));
            }
        }
    }


    @Override
    public void onInviteFriendsClicked() {
        Intent intent = InviteContactsActivity.newIntent(CardViewActivity.this);
        startActivity(intent);
    }

    @Override
    public void onLogoutBroadcastReceived() {
        finish();
    }

    @Override
    public void onViewClicked(Transaction baseCard) {
        showCardFragment(baseCard);
    }

    @Override
    public void onSaveClicked(Transaction baseCard, List<Media> selectedMedia, Friend sendingFriend) {
        // The cluster is looked up by id before the checks, even when the save is then skipped.
        Cluster cluster = ClusterDBUtil.getClusterFromId(baseCard.getClusterId(), getContentResolver());
        // Nothing is saved without selected media and a sender. This path passes caller value 4
        // and the ids of all the given media as the selection.
        if (!selectedMedia.isEmpty() && sendingFriend != null) {
            ArrayList<Long> selectedIds = new ArrayList<>();
            // Ids are collected in the order of selectedMedia, so every given media item counts as
            // selected.
            for (Media media : selectedMedia) {
                selectedIds.add(media.getId());
            }
            // Goes through this class's override, so the save warning dialog can still appear
            // before anything is saved.
            onSaveIncomingCard(cluster, selectedMedia, sendingFriend, selectedIds, ClusterActionHelper.ACTION_TYPE_ACTIVITY_TAP);
        }
    }

    @Override
    public void onRetry(Transaction baseCard) {
        logger.verbose("onRetry");
        // Outgoing transactions retry through the upload service and incoming ones through the
        // download service; any other direction does nothing.
        if (baseCard.getShareDirection().equals(ShareDirection.OUTGOING)) {
            UploadIntentService.startActionRetryTransaction(this, baseCard);
        } else if (baseCard.getShareDirection().equals(ShareDirection.INCOMING)) {
            DownloadIntentService.startActionRetryTransaction(this, baseCard);
        }
    }

    @Override
    public void onRevertAction(Cluster cluster) {
        // A null cluster is ignored. Otherwise, every card fragment the tab helper finds for this
        // cluster is reset to it, and null entries in that list are skipped.
        if (cluster != null) {
            List<AbstractCardViewFragment> cardsToReset = mTabHelper.getCardFragmentsForCluster(cluster, getFragmentManager());
            for (AbstractCardViewFragment cardViewFragment : cardsToReset) {
                if (cardViewFragment != null) {
                    cardViewFragment.resetCluster(cluster);
                }
            }
        }
    }

    /**
     * Click listener for the undo action in the dismissal notification. It keeps the dismissed
     * cluster so the click can restore that one card.
     */
    private class CardRestoredListener implements View.OnClickListener {
        private Cluster mCard;

        public CardRestoredListener(Cluster card) {
            mCard = card;
        }

        @Override
        public void onClick(View v) {
            // Uses the outer activity's content resolver, so it relies on the activity still being
            // alive when the user taps undo.
            InAppNotificationUtil.onCardUndoDismissal(mCard, getContentResolver());
        }
    }
}
