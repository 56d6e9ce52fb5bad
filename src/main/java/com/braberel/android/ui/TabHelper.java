package com.braberel.android.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.support.design.widget.TabLayout;

import com.braberel.android.R;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.ShareDirection;
import com.braberel.android.database.account.ShareType;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.ui.activity.CardViewActivity;
import com.braberel.android.ui.fragment.AbstractCardViewFragment;
import com.braberel.android.ui.fragment.ActivityCardViewFragment;
import com.braberel.android.ui.fragment.BaseTabFragment;
import com.braberel.android.ui.fragment.CreatedCardViewFragment;
import com.braberel.android.ui.fragment.ReceivedCardViewFragment;
import com.braberel.android.ui.fragment.SuggestedCardViewFragment;
import com.braberel.android.ui.views.TabView;
import com.braberel.android.util.CursorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The four tabs of the card screen (Received, Suggested, All Photos, Activity). Each tab's fragment
 * lives in tab_container and is shown while its tab is selected. A card tab is marked while it has
 * unread clusters (read = 0) and the mark stays until the top of that tab is seen, which marks
 * them read.
 */
public class TabHelper implements BaseTabFragment.ViewScrollListener, TabLayout.OnTabSelectedListener {

    public interface TabHelperInterface {
        FragmentManager getFragmentManager();
    }

    private static final String TAG = TabHelper.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    private static final int TAB_RECEIVED = 0;
    private static final int TAB_SUGGESTED = 1;
    private static final int TAB_ALL = 2;
    private static final int TAB_COUNT = 4;

    private static final String KEY_INT_SELECTED_TAB = "com.braberel.android.ui.TabHelper.INT_SELECTED_TAB";

    /**
     * Unread clusters of the Received, Suggested and All tabs, by tab index. New incoming cards,
     * newly suggested cards and newly created cards are written with read = 0.
     */
    private static final String[] UNREAD_SELECTIONS = {
            "share_direction = ? AND share_type = ? AND dismissed = ? AND read = ?",
            "share_type = ? AND dismissed = ? AND read = ?",
            "share_direction = ? AND share_type = ? AND dismissed = ? AND read = ?",
    };
    private static final String[][] UNREAD_SELECTION_ARGS = {
            {ShareDirection.INCOMING.name(), ShareType.PENDING.name(), "0", "0"},
            {ShareType.SUGGESTED.name(), "0", "0"},
            {ShareDirection.OUTGOING.name(), ShareType.PENDING.name(), "0", "0"},
    };

    private final TabLayout mTabLayout;
    private final TabHelperInterface mHost;
    private final ContentResolver mContentResolver;
    private final Fragment[] mTabFragments = new Fragment[TAB_COUNT];

    private final ContentObserver mClusterObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            updateNewContentMarks();
        }
    };

    public TabHelper(TabLayout tabLayout, CardViewActivity activity, ContentResolver contentResolver) {
        mTabLayout = tabLayout;
        mHost = activity;
        mContentResolver = contentResolver;

        setupTabs();
        setupTabFragments();
        tabLayout.addOnTabSelectedListener(this);
        // Opens on All Photos, as the tutorial shows.
        selectTab(TAB_ALL);
    }

    private void setupTabs() {
        Context context = mTabLayout.getContext();
        addTab(new TabView(context).setText("Received").setIcon(R.drawable.received_icon).setSelectedIcon(R.drawable.received_icon_b));
        addTab(new TabView(context).setText("Suggested").setIcon(R.drawable.suggested_photos_icon).setSelectedIcon(R.drawable.suggested_photos_icon_b));
        addTab(new TabView(context).setText("All Photos").setIcon(R.drawable.all_photos_icon).setSelectedIcon(R.drawable.all_photos_icon_b));
        addTab(new TabView(context).setText("Activity").setIcon(R.drawable.activity_icon).setSelectedIcon(R.drawable.activity_icon_b));
    }

    private void addTab(TabView tabView) {
        mTabLayout.addTab(mTabLayout.newTab().setCustomView(tabView), false);
    }

    /**
     * The fragments are retained, so after recreation they are found again by tag.
     */
    private void setupTabFragments() {
        FragmentManager fragmentManager = mHost.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int tab = 0; tab < TAB_COUNT; tab++) {
            mTabFragments[tab] = fragmentManager.findFragmentByTag(getFragmentTag(tab));
            if (mTabFragments[tab] == null) {
                mTabFragments[tab] = newTabFragment(tab, null);
                transaction.add(R.id.tab_container, mTabFragments[tab], getFragmentTag(tab));
            }
        }
        transaction.commit();
    }

    /**
     * The card tabs scroll to the cluster, when given, after their first load.
     */
    private static Fragment newTabFragment(int tab, Cluster cluster) {
        switch (tab) {
            case TAB_RECEIVED:
                return ReceivedCardViewFragment.newInstance(cluster);
            case TAB_SUGGESTED:
                return SuggestedCardViewFragment.newInstance(cluster);
            case TAB_ALL:
                return CreatedCardViewFragment.newInstance(cluster);
            default: // Activity
                return ActivityCardViewFragment.newInstance();
        }
    }

    private static String getFragmentTag(int tab) {
        return "tab_fragment_" + tab;
    }

    private TabView getTabView(int tab) {
        return (TabView) mTabLayout.getTabAt(tab).getCustomView();
    }

    private void selectTab(int tab) {
        mTabLayout.getTabAt(tab).select();
    }

    public void goToAllTab() {
        selectTab(TAB_ALL);
    }

    public void goToReceivedTab() {
        selectTab(TAB_RECEIVED);
    }

    /**
     * Opens the tab the cluster belongs to on a fresh fragment that scrolls to it. A null cluster,
     * or one that belongs to no card tab, changes nothing.
     */
    public void showCluster(Cluster cluster) {
        int tab = cluster == null ? -1 : getTabForCluster(cluster);
        if (tab < 0) {
            return;
        }
        Fragment fragment = newTabFragment(tab, cluster);
        mHost.getFragmentManager().beginTransaction()
                .remove(mTabFragments[tab])
                .add(R.id.tab_container, fragment, getFragmentTag(tab))
                .commit();
        mTabFragments[tab] = fragment;
        selectTab(tab);
    }

    private static int getTabForCluster(Cluster cluster) {
        if (ReceivedCardViewFragment.doesClusterBelong(cluster)) {
            return TAB_RECEIVED;
        } else if (SuggestedCardViewFragment.doesClusterBelong(cluster)) {
            return TAB_SUGGESTED;
        } else if (CreatedCardViewFragment.doesClusterBelong(cluster)) {
            return TAB_ALL;
        }
        return -1;
    }

    /**
     * The card fragments that may show the cluster: its tabs and the single card view. Entries are
     * null when a fragment is not there.
     */
    public List<AbstractCardViewFragment> getCardFragmentsForCluster(Cluster cluster, FragmentManager fragmentManager) {
        List<AbstractCardViewFragment> fragments = new ArrayList<>();
        if (ReceivedCardViewFragment.doesClusterBelong(cluster)) {
            fragments.add((AbstractCardViewFragment) fragmentManager.findFragmentByTag(getFragmentTag(TAB_RECEIVED)));
        }
        if (SuggestedCardViewFragment.doesClusterBelong(cluster)) {
            fragments.add((AbstractCardViewFragment) fragmentManager.findFragmentByTag(getFragmentTag(TAB_SUGGESTED)));
        }
        // The All tab also lists suggested clusters.
        if (CreatedCardViewFragment.doesClusterBelong(cluster)) {
            fragments.add((AbstractCardViewFragment) fragmentManager.findFragmentByTag(getFragmentTag(TAB_ALL)));
        }
        fragments.add((AbstractCardViewFragment) fragmentManager.findFragmentById(R.id.full_container));
        return fragments;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_INT_SELECTED_TAB, mTabLayout.getSelectedTabPosition());
    }

    public void onResumeSavedInstanceState(Bundle savedInstanceState, TabLayout tabLayout) {
        TabLayout.Tab tab = tabLayout.getTabAt(savedInstanceState.getInt(KEY_INT_SELECTED_TAB, TAB_ALL));
        if (tab != null) {
            tab.select();
        }
    }

    public void onResume() {
        mContentResolver.registerContentObserver(AccountProvider.URI_CLUSTERS, true, mClusterObserver);
        updateNewContentMarks();
    }

    public void onPause() {
        mContentResolver.unregisterContentObserver(mClusterObserver);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        FragmentTransaction transaction = mHost.getFragmentManager().beginTransaction();
        for (int i = 0; i < TAB_COUNT; i++) {
            if (i == position) {
                transaction.show(mTabFragments[i]);
            } else {
                transaction.hide(mTabFragments[i]);
            }
        }
        transaction.commit();

        getTabView(position).setSelected();
        if (getTabView(position).isNotified() && isTabAtTop(position)) {
            markTabRead(position);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        getTabView(tab.getPosition()).setDeselected();
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        Fragment fragment = mTabFragments[tab.getPosition()];
        if (fragment.getView() != null) {
            ((FragmentNotificationInterface) fragment).scrollToTop();
        }
    }

    @Override
    public void onTopViewed(BaseTabFragment fragment) {
        int tab = getTabForFragment(fragment);
        if (tab >= 0 && tab == mTabLayout.getSelectedTabPosition() && getTabView(tab).isNotified()) {
            markTabRead(tab);
        }
    }

    private int getTabForFragment(Fragment fragment) {
        for (int tab = 0; tab < TAB_COUNT; tab++) {
            if (mTabFragments[tab] == fragment) {
                return tab;
            }
        }
        return -1;
    }

    private boolean isTabAtTop(int tab) {
        Fragment fragment = mTabFragments[tab];
        return fragment.getView() != null && ((FragmentNotificationInterface) fragment).isViewAtTop();
    }

    /**
     * Marks each card tab that has unread clusters, unless it is the selected tab showing its top,
     * whose clusters are then read at once.
     */
    private void updateNewContentMarks() {
        int selectedTab = mTabLayout.getSelectedTabPosition();
        for (int tab = 0; tab < UNREAD_SELECTIONS.length; tab++) {
            if (!hasUnreadClusters(tab)) {
                getTabView(tab).hideNotify();
            } else if (tab == selectedTab && isTabAtTop(tab)) {
                markTabRead(tab);
            } else {
                getTabView(tab).showNotify();
            }
        }
    }

    private boolean hasUnreadClusters(int tab) {
        Cursor cursor = mContentResolver.query(AccountProvider.URI_CLUSTERS, new String[]{BaseColumns._ID},
                UNREAD_SELECTIONS[tab], UNREAD_SELECTION_ARGS[tab], null);
        boolean hasUnread = cursor != null && cursor.getCount() > 0;
        CursorUtil.closeCursor(cursor);
        return hasUnread;
    }

    /**
     * Written through the suppressed URI, so the card lists do not reload for it.
     */
    private void markTabRead(int tab) {
        logger.debug("markTabRead(" + tab + ")");
        getTabView(tab).hideNotify();
        if (tab < UNREAD_SELECTIONS.length) {
            ContentValues values = new ContentValues();
            values.put("read", 1);
            mContentResolver.update(AccountProvider.URI_CLUSTERS_SUPPRESSED, values,
                    UNREAD_SELECTIONS[tab], UNREAD_SELECTION_ARGS[tab]);
        }
    }
}
