/*
 * Lists the user's friends in a RecyclerView with sticky headers, and lets a search view narrow
 * the list by name prefix. The full list is reloaded on every resume through an
 * AccountCursorLoader, which calls back into onLoadFinished to swap in the adapter's cursor. Each
 * search keystroke runs the FriendFilterProvider query through the adapter and swaps in that
 * cursor instead. Invite clicks pass from the adapter through an inner Interaction to the attached
 * activity. onAttach must run before onCreate, because the filter setup needs the activity's
 * ContentResolver.
 */
package com.braberel.android.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.braberel.android.R;
import com.braberel.android.database.account.AccountCursorLoader;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.Friend;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.ui.adapters.InviteContactsAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

public class InviteContactsFragment extends Fragment
    implements SearchView.OnQueryTextListener,
    AccountCursorLoader.LoaderListener {
  private final static String TAG = InviteContactsFragment.class.getSimpleName();

  /**
   * The hosting activity, held only from onAttach to onDetach.
   */
  private Interaction mListener;

  private InviteContactsAdapter mContactAdapter;

  private final AppLogger logger = new AppLogger(TAG);

  /**
   * A retained instance is not recreated on configuration changes, so onCreate runs once and the
   * adapter and its filter survive rotation. The options menu flag is what makes
   * onCreateOptionsMenu add the search view.
   */
  public static InviteContactsFragment newInstance() {
    Bundle bundle = new Bundle();
    InviteContactsFragment fragment = new InviteContactsFragment();
    fragment.setArguments(bundle);
    fragment.setRetainInstance(true);
    fragment.setHasOptionsMenu(true);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The adapter forwards clicks to whichever activity is currently attached.
    mContactAdapter = new InviteContactsAdapter(null, new Interaction() {
      @Override
      public void onInviteClicked(Friend friend) {
        mListener.onInviteClicked(friend);
      }
    });
    // Must run after the adapter is built, because the provider is installed on it.
    setupFilterForAdapter();
  }


  private void setupFilterForAdapter() {
    FriendFilterProvider filterProvider = new FriendFilterProvider(getActivity().getContentResolver());
    filterProvider.setUri(AccountProvider.URI_FRIENDS);
    String firstNameColumn = "first_name";
    String lastNameColumn = "last_name";
    String displayNameColumn = "display_name";
    // The sort key is the first name, unless it is an empty string. With first "" and last "Smith"
    // the row sorts as "Smith". When both are empty it uses display_name. Rows with equal keys are
    // ordered by _id, so the order stays stable.
    String caseStatement =
        "CASE WHEN " + firstNameColumn + " = '' AND " + lastNameColumn + " = '' THEN "
        + displayNameColumn + " "
        + "WHEN " + firstNameColumn + " = '' THEN " + lastNameColumn + " "
        + "WHEN " + lastNameColumn + " = '' THEN " + firstNameColumn + " "
        + "ELSE " + firstNameColumn + " END ASC, " + "_id" + " ASC";

    filterProvider.setOrderBy(caseStatement);

    // onQueryTextChange relies on the adapter handing each search string to this provider.
    mContactAdapter.setFilterQueryProvider(filterProvider);
  }


  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_invite_contacts, menu);

    final MenuItem item = menu.findItem(R.id.search);
    SearchView searchView = (SearchView) item.getActionView();
    // Text events from the search action view come back to onQueryTextSubmit and
    // onQueryTextChange.
    searchView.setOnQueryTextListener(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    logger.debug("onCreateView");
    View view = inflater.inflate(R.layout.fragment_contacts, container, false);

    RecyclerView contactsRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

    contactsRecyclerView.setLayoutManager(linearLayoutManager);

    contactsRecyclerView.setAdapter(mContactAdapter);
    contactsRecyclerView.setItemAnimator(new DefaultItemAnimator());
    StickyRecyclerHeadersDecoration decor = new StickyRecyclerHeadersDecoration(mContactAdapter);
    // The header decoration takes its section data from the same adapter that supplies the rows.
    contactsRecyclerView.addItemDecoration(decor);

    return view;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      mListener = (Interaction) activity;
    } catch (ClassCastException e) {
      // Rethrown with a message that names the activity, so a host that lacks Interaction fails at
      // attach time.
      throw new ClassCastException(activity.toString() + " must implement OnFragmentInteraction");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  @Override
  public void onResume() {
    super.onResume();

    AccountCursorLoader accountCursorLoader = new AccountCursorLoader(getActivity(), this);

    // restartLoader drops any earlier loader with this id and queries again, so changes made while
    // paused appear. Results come to this fragment's onLoadFinished through the listener given to
    // AccountCursorLoader.
    getLoaderManager().restartLoader(AccountCursorLoader.QUERY_ALL_FRIENDS_ORDER_BY_FULL_NAME, null, accountCursorLoader);
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    if (getActivity() != null) {
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      // Toggles the soft keyboard after a submit. Returning false leaves the SearchView's default
      // submit handling in place.
      imm.toggleSoftInput(0, 0);
    }

    return false;
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    // Re-queries for every change. Empty text becomes the pattern "%", which matches any non-null
    // name, so clearing the box brings back the whole list.
    Cursor newCursor = mContactAdapter.runQueryOnBackgroundThread(newText);
    mContactAdapter.swapCursor(newCursor);
    return false;
  }


  public interface Interaction {
    public void onInviteClicked(Friend friend);
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    logger.verbose("!@ onLoadFinished [count: " + data.getCount() + "][hash: " + getClass().hashCode() + "]");
    mContactAdapter.swapCursor(data);
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // Removes the adapter's cursor when the loader resets, so the adapter no longer reads that
    // loader's data.
    mContactAdapter.swapCursor(null);
  }
}
