/*
 * Lets the user choose which friends are attached to one cluster. The arguments carry the cluster
 * id and its current ClusterFriend list, which onCreate splits into a starting attached list and a
 * starting suggested list before handing the full list to the adapter. Each resume restarts a
 * loader over all friends ordered by full name. Each load result is sorted with the starting
 * suggestions and filtered by the current search text before it reaches the adapter, and each
 * query change refilters that same list. Confirming builds the list to return, logs added and
 * removed counts against the starting attached list, and finishes the activity with RESULT_OK.
 */
package com.braberel.android.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.braberel.android.R;
import com.braberel.android.database.account.AccountCursorLoader;
import com.braberel.android.database.account.ClusterFriend;
import com.braberel.android.database.account.Friend;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.ui.adapters.ChooseContactsAdapter;
import com.braberel.android.util.AnalyticsUtil;
import com.braberel.android.util.ContactSorterUtil;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

public class ChooseContactsFragment extends Fragment implements SearchView.OnQueryTextListener,
        AccountCursorLoader.LoaderListener {

    /**
     * Argument key whose value is stored and read as a long cluster id.
     */
    public static final String EXTRA_LONG_CLUSTER_ID = "extra_string_cluster_id";
    public static final String EXTRA_PARCELABLE_ARRAY_CLUSTER_FRIENDS = "extra_parcelable_array_contacts";
    private static final String TAG = ChooseContactsFragment.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);
    private ChooseContactsAdapter mChooseContactsAdapter;
    /**
     * Full sorted friend list from the last load. It is null before the first load and after a
     * reset, and every search filters this list rather than the one on screen.
     */
    private List<Friend> mAllFriendList;
    /**
     * Last search text, null until the user types. It is reapplied on every load so a reload keeps
     * the current filter.
     */
    private String mFilterText;
    /**
     * Snapshot taken in onCreate, used as the baseline for the add and remove analytics and for
     * deciding which contacts are returned.
     */
    private ArrayList<ClusterFriend> mStartingAttachedContacts;
    private ArrayList<ClusterFriend> mStartingSuggestedContacts;

    /**
     * The instance is retained so the adapter and starting lists survive configuration changes,
     * and the options menu is enabled for the search and confirm items.
     */
    public static ChooseContactsFragment newInstance(long cardId, ArrayList<ClusterFriend> clusterFriends) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_LONG_CLUSTER_ID, cardId);
        bundle.putParcelableArrayList(EXTRA_PARCELABLE_ARRAY_CLUSTER_FRIENDS, clusterFriends);
        ChooseContactsFragment fragment = new ChooseContactsFragment();
        fragment.setArguments(bundle);
        fragment.setRetainInstance(true);
        fragment.setHasOptionsMenu(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLong yields 0 when the key is absent.
        long clusterId = getArguments().getLong(EXTRA_LONG_CLUSTER_ID);
        ArrayList<ClusterFriend> contacts = getArguments().getParcelableArrayList(EXTRA_PARCELABLE_ARRAY_CLUSTER_FRIENDS);
        // A missing list becomes empty so the split loop and the adapter never receive null.
        if (contacts == null) {
            contacts = new ArrayList<ClusterFriend>();
        }

        //split the starting contacts into attached and suggested lists
        mStartingAttachedContacts = new ArrayList<ClusterFriend>();
        mStartingSuggestedContacts = new ArrayList<ClusterFriend>();
        // The two checks are independent, so a contact that is both attached and suggested lands
        // in both lists.
        for (ClusterFriend clusterFriend : contacts) {
            if (clusterFriend.isAttached()) {
                mStartingAttachedContacts.add(clusterFriend);
            }
            if (clusterFriend.isSuggested()) {
                mStartingSuggestedContacts.add(clusterFriend);
            }
        }

        // The adapter receives every starting contact, including those that are neither attached
        // nor suggested.
        mChooseContactsAdapter = new ChooseContactsAdapter(contacts, clusterId);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_select_contacts, menu);

        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Caps the search field at 80% of the screen width, for example 1080 px gives 864.
        searchView.setMaxWidth((int) (displayMetrics.widthPixels * 0.8));
        searchView.setOnQueryTextListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.select_contacts_confirm:
                onContactsConfirmSelected();
                break;
            default:
                break;
        }
        // Confirm falls through to the superclass as well, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    private void onContactsConfirmSelected() {
        returnContacts();
    }

    private void returnContacts() {
        //get the modified list with users who have been added or removed
        Intent intent = new Intent();
        // The arguments bundle is reused, so the cluster id goes back with the result and the
        // contact list under the same key is replaced.
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }

        List<ClusterFriend> clusterFriendList = mChooseContactsAdapter.getClusterFriendList();
        ArrayList<ClusterFriend> clusterFriendArrayList = new ArrayList<>();

        List<Long> startingFriendIds = getStartingFriendIds();

        //go through the new list and create an array of contacts to return that includes all attached friends
        for (ClusterFriend clusterFriend : clusterFriendList) {
            // Every suggested or attached contact is returned, and so is a contact that is neither
            // but was attached at the start. For example, friend 7 attached at start and now
            // neither attached nor suggested is still returned, with its attached flag false.
            if (clusterFriend.isSuggested() || clusterFriend.isAttached()) {
                clusterFriendArrayList.add(clusterFriend);
            } else if (startingFriendIds.contains(clusterFriend.getFriendId())) {
                //a contact that is neither suggested nor attached is only kept
                //if it was attached at the start
                clusterFriendArrayList.add(clusterFriend);
            }
        }

        // Analytics are recorded before the result is set and the activity finishes.
        recordContactAnalyticChanges(clusterFriendArrayList);

        bundle.putParcelableArrayList(EXTRA_PARCELABLE_ARRAY_CLUSTER_FRIENDS, clusterFriendArrayList);
        intent.putExtras(bundle);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Collects the ids of the contacts attached at creation; the returned list is only read with
     * contains.
     */
    private List<Long> getStartingFriendIds() {
        List<Long> longList = new ArrayList<>();
        for (ClusterFriend clusterFriend : mStartingAttachedContacts) {
            longList.add(clusterFriend.getFriendId());
        }
        return longList;
    }

    /**
     * Only contacts still marked attached in the returned list count as the new attachment set;
     * suggested-only entries are ignored.
     */
    private void recordContactAnalyticChanges(List<ClusterFriend> newContacts) {

        List<ClusterFriend> attachedContacts = new ArrayList<>();
        for (ClusterFriend clusterFriend : newContacts) {
            if (clusterFriend.isAttached()) {
                attachedContacts.add(clusterFriend);
            }
        }

        recordAnalyticsForRemovedContacts(attachedContacts);
        recordAnalyticsForAddedContacts(attachedContacts);
    }

    /**
     * Example: starting attached are friend 1 (suggested) and friend 2, and newly attached are
     * friends 2 and 3. Friend 1 is missing, so one suggested removal is logged and no manual
     * removal.
     */
    private void recordAnalyticsForRemovedContacts(List<ClusterFriend> newContacts) {
        int attachedRemovedCount = 0;
        int suggestedRemovedCount = 0;

        for (ClusterFriend friend : mStartingAttachedContacts) {
            // For every already added friend, see if the friend is still in the new list,
            // if it's in the new list, do nothing.
            // if it's not in the attached list, check if the original contact was a suggestion.
            // if it was a suggestion, increase the suggested count
            // if it wasn't a suggestion, increase the manual count
            // then after the loop, record analytics for the removed accordingly

            ClusterFriend clusterFriend = findFriendInClusterFriendList(friend.getFriendId(), newContacts);
            if (clusterFriend == null) {
                if (friend.isSuggested()) {
                    suggestedRemovedCount++;
                } else {
                    attachedRemovedCount++;
                }
            }
        }

        if (suggestedRemovedCount > 0) {
            AnalyticsUtil.logSuggestedFriendRemovedFromCard(suggestedRemovedCount);
        }

        if (attachedRemovedCount > 0) {
            AnalyticsUtil.logManualFriendRemovedFromCard(attachedRemovedCount);
        }
    }

    /**
     * Continuing the example above, friend 3 is not in the starting attached list, so it counts as
     * a suggested addition if flagged suggested, otherwise as a manual one. Each count is logged
     * only when it is above zero.
     */
    private void recordAnalyticsForAddedContacts(List<ClusterFriend> newContacts) {
        int newManualAttachedCount = 0;
        int newSuggestedAttachedCount = 0;

        for (ClusterFriend clusterFriend : newContacts) {
            ClusterFriend matchedFriend = findFriendInClusterFriendList(clusterFriend.getFriendId(), mStartingAttachedContacts);

            //if we can't find the friend on the starting list then they're newly added
            if (matchedFriend == null) {
                if (clusterFriend.isSuggested()) {
                    newSuggestedAttachedCount++;
                } else {
                    newManualAttachedCount++;
                }
            }
        }

        if (newSuggestedAttachedCount > 0) {
            AnalyticsUtil.logSuggestedFriendAddedBackToCard(newSuggestedAttachedCount);
        }

        if (newManualAttachedCount > 0) {
            AnalyticsUtil.logManualFriendAddedToCard(newManualAttachedCount);
        }
    }

    /**
     * Linear search by friend id that returns the first match, or null when no entry has that id.
     */
    private ClusterFriend findFriendInClusterFriendList(long friendId, List<ClusterFriend> clusterFriendList) {
        for (ClusterFriend friend : clusterFriendList) {
            if (friend.getFriendId() == friendId) {
                return friend;
            }
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.debug("onCreateView");
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        RecyclerView contactsRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        // Set LayoutManager and Adapter.
        contactsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        contactsRecyclerView.setAdapter(mChooseContactsAdapter);
        contactsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Sticky section headers are drawn from the same adapter that supplies the rows.
        contactsRecyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(mChooseContactsAdapter));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Start contact-loader
        AccountCursorLoader accountCursorLoader = new AccountCursorLoader(getActivity(), this);
        // restartLoader rather than initLoader, so the friend list is queried again every time the
        // fragment resumes.
        getLoaderManager().restartLoader(AccountCursorLoader.QUERY_ALL_FRIENDS_ORDER_BY_FULL_NAME, null, accountCursorLoader);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (getActivity() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Toggles the soft keyboard after a submit. Returning false leaves SearchView's
            // default handling in place.
            inputMethodManager.toggleSoftInput(0, 0);
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        mFilterText = newText;
        // Filtering always starts from the full loaded list, so deleting characters widens the
        // results again.
        mChooseContactsAdapter.setData(ContactSorterUtil.filter(newText, mAllFriendList));
        return false;
    }

    // Loader

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        logger.verbose("!@ onLoadFinished [count: " + data.getCount() + "][hash: " + ChooseContactsFragment.this.getClass().hashCode() + "]");
        // The list is rebuilt from the cursor on every load, then ordered using the starting
        // suggested contacts.
        mAllFriendList = Friend.listFromCursor(data);
        mAllFriendList = ContactSorterUtil.sortContactListWithParts(mAllFriendList, mStartingSuggestedContacts);
        mChooseContactsAdapter.setData(ContactSorterUtil.filter(mFilterText, mAllFriendList));
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the list built from the old cursor and clears the adapter's data.
        mAllFriendList = null;
        mChooseContactsAdapter.setData(null);
    }
}
