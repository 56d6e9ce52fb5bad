/*
 * Lists contacts from a cursor, one row per Friend, grouped under sticky alphabetical headers.
 * Both the header id and the header text come from the first character of the contact's full name,
 * read by moving the adapter's cursor to the requested position. Every full name must therefore be
 * non-empty. Each row holder receives the fragment's Interaction.
 */
package com.braberel.android.ui.adapters;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braberel.android.R;
import com.braberel.android.database.account.Friend;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.ui.fragment.InviteContactsFragment;
import com.braberel.android.ui.view_holders.AlphabeticalHeaderViewHolder;
import com.braberel.android.ui.view_holders.InviteContactsViewHolder;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

public class InviteContactsAdapter extends CursorRecyclerViewAdapter<InviteContactsViewHolder> implements StickyRecyclerHeadersAdapter<AlphabeticalHeaderViewHolder> {

    private final AppLogger logger = new AppLogger(TAG);
    private static final String TAG = InviteContactsAdapter.class.getSimpleName();
    private final InviteContactsFragment.Interaction mFragmentInteraction;

    public InviteContactsAdapter(Cursor cursor, InviteContactsFragment.Interaction fragmentInteraction) {
        super(cursor);
        mFragmentInteraction = fragmentInteraction;
    }

    @Override
    public InviteContactsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //Initialize the contact row view
        View sharedView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.contact_row, viewGroup, false);
        return new InviteContactsViewHolder(sharedView, mFragmentInteraction);
    }

    @Override
    public void onBindViewHolderCursor(final InviteContactsViewHolder inviteContactsViewHolder, Cursor cursor) {
        Friend contact = new Friend(cursor);
        inviteContactsViewHolder.bindView(contact);
    }

    @Override
    public long getHeaderId(int position) {
        Cursor cursor = getCursor();
        // Moves the shared cursor, so code that reads it afterward sees this row.
        cursor.moveToPosition(position);
        Friend contact = new Friend(cursor);
        return getHeaderIdFromFriend(contact);
    }

    @Override
    public AlphabeticalHeaderViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        View sharedView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.contact_header, viewGroup, false);
        return new AlphabeticalHeaderViewHolder(sharedView);
    }

    @Override
    public void onBindHeaderViewHolder(AlphabeticalHeaderViewHolder headerViewHolder, int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        Friend contact = new Friend(cursor);

        // Shows the first character with its case unchanged, matching the header id; an empty full
        // name throws here.
        headerViewHolder.bindView(String.valueOf(contact.getFullName().charAt(0)));
    }

    /**
     * Contacts whose names start with the same character get the same id and share one header. For
     * example, "Anna" and "Alex" both give 65, while "anna" gives 97 and is grouped separately.
     */
    private int getHeaderIdFromFriend(Friend contact) {
        // Header id is the character code, so each first character shown gets its own header.
        char firstChar = contact.getFullName().charAt(0);

        //TODO test with different languages
        return firstChar;
    }
}
