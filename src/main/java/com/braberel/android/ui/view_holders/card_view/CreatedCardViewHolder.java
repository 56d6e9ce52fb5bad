/*
 * Shows a card for a newly created cluster: the image grid, where photos can be selected, and a
 * footer listing the friends attached to the cluster. On each bind the holder queries the
 * cluster's friends, watches that cursor for changes, and rebuilds the footer whenever the
 * provider reports a change. Recycling unregisters the observer and closes the cursor. Footer taps
 * become positive or negative dismissals or a contacts request, and the selectable image helper
 * calls back here to restyle the send action as the selection count changes.
 */
package com.braberel.android.ui.view_holders.card_view;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.braberel.android.R;
import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.ClusterFriend;
import com.braberel.android.ui.CardAdapterObjectContainer;
import com.braberel.android.ui.CardContactTextFormatter;
import com.braberel.android.ui.ClusterActionHelper;
import com.braberel.android.ui.ClusterFriendComparator;
import com.braberel.android.util.CursorUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CreatedCardViewHolder extends BaseClusterViewHolder
        implements SelectableImageLayoutHelper.UpdateTextCallback {
    private SelectableImageLayoutHelper mSelectableImageLayoutHelper;
    private final TextView mFooterPositiveTextView;
    /**
     * Friends cursor for the current card; it stays open and observed from one bind until the next
     * bind or a recycle.
     */
    private Cursor mCursor;
    private final ContentObserver mContentObserver = new ChangeObserver();
    private final View mViewWithContacts;
    private final TextView mContactListTextView;
    private final View mViewWithoutContacts;
    private final TextView mNoContactsTextView;

    public CreatedCardViewHolder(View itemView, CardAdapterObjectContainer eventAdapterObjectContainer) {
        super(itemView, eventAdapterObjectContainer);

        View positiveButton = itemView.findViewById(R.id.card_footer_positive_button);
        View negativeButton = itemView.findViewById(R.id.card_footer_negative_button);
        View selectActionLayout = itemView.findViewById(R.id.select_action_layout);
        mFooterPositiveTextView = (TextView) itemView.findViewById(R.id.card_footer_positive_text_view);
        mViewWithContacts = itemView.findViewById(R.id.card_footer_with_contacts);
        mContactListTextView = (TextView) itemView.findViewById(R.id.text_view_contact_list);
        mViewWithoutContacts = itemView.findViewById(R.id.card_footer_without_contacts);
        mNoContactsTextView = (TextView) itemView.findViewById(R.id.text_view_no_contacts);

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        selectActionLayout.setOnClickListener(this);
        mContactListTextView.setOnClickListener(this);
        mViewWithoutContacts.setOnClickListener(this);
    }

    @Override
    ImageLayoutHelper getImageLayoutHelper() {
        // Runs from the base constructor; the field has no initializer, so this assignment is not
        // overwritten when the subclass fields are initialized afterwards.
        mSelectableImageLayoutHelper = new SelectableImageLayoutHelper(itemView, mCardAdapterObjectContainer, this);
        return mSelectableImageLayoutHelper;
    }

    /**
     * Walks the held cursor from its first row, so it includes friends that are not attached; it
     * returns an empty list when there is no cursor, for example after a recycle.
     */
    public List<ClusterFriend> getCurrentClusterFriendList() {
        List<ClusterFriend> cfl = new ArrayList<>();
        if (mCursor != null && mCursor.moveToFirst()) {
            do {
                cfl.add(new ClusterFriend(mCursor));
            } while (mCursor.moveToNext());
        }
        return cfl;
    }

    @Override
    public void bindView(Cluster card) {
        super.bindView(card);
        setupContactsView(card);
        // Has to come after super.bindView, because the media list is read from the adapter the
        // image helper built there. Selection is offered only for two or more photos: one photo
        // gives false.
        boolean selectable = getMediaForCurrentCluster().size() > 1;
        mSelectableImageLayoutHelper.setSelectable(selectable);
    }

    private void setupContactsView(Cluster card) {
        // The previous cursor is unregistered and closed first, so an older card's changes can no
        // longer trigger a rebuild of this footer.
        recycleCursor();
        mCursor = getCursorForClusterFriendsFromClusterId(mCardAdapterObjectContainer.getContentResolver(), card.getId());
        mCursor.registerContentObserver(mContentObserver);

        // Only attached friends are shown, ordered by ClusterFriendComparator.
        List<ClusterFriend> clusterFriends = getAttachedCardContacts(mCursor);
        Collections.sort(clusterFriends, new ClusterFriendComparator());

        // With at least one attached friend the positive button reads send and the list is shown.
        // With none it reads share and the invite-friends text is shown, and tapping it opens
        // contacts.
        if (clusterFriends.size() > 0) {
            mFooterPositiveTextView.setText(R.string.card_button_send);
            mViewWithContacts.setVisibility(View.VISIBLE);
            mViewWithoutContacts.setVisibility(View.GONE);
            CardContactTextFormatter contactTextFormatter = new CardContactTextFormatter(mContactListTextView);
            contactTextFormatter.setupList(clusterFriends);
        } else {
            mFooterPositiveTextView.setText(R.string.card_button_share);
            mViewWithContacts.setVisibility(View.GONE);
            mViewWithoutContacts.setVisibility(View.VISIBLE);
            CardContactTextFormatter contactTextFormatter = new CardContactTextFormatter(mNoContactsTextView);
            contactTextFormatter.setupInviteFriends();
        }
    }

    /**
     * Selects every column of the friends table for one cluster id, passed as a bound argument,
     * with no sort order.
     */
    public static Cursor getCursorForClusterFriendsFromClusterId(ContentResolver resolver, long clusterId) {
        Uri uri = AccountProvider.URI_CLUSTER_FRIENDS;
        String selection = "cluster_id = ?";
        String[] selectionArgs = {String.valueOf(clusterId)};
        return resolver.query(uri, null, selection, selectionArgs, null);
    }


    /**
     * Leaves the cursor positioned past its last row; later readers call moveToFirst again.
     */
    private List<ClusterFriend> getAttachedCardContacts(Cursor cursor) {
        List<ClusterFriend> attachedCardContacts = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                ClusterFriend contact = new ClusterFriend(cursor);
                if (contact.isAttached()) {
                    attachedCardContacts.add(contact);
                }
            } while (cursor.moveToNext());
        }

        return attachedCardContacts;
    }

    /**
     * setupContactsView drops the old cursor and its observer before requerying, so it stops
     * sending notifications. This relies on mCurrentCard from the last bind.
     */
    private void onContentChanged() {
        setupContactsView(mCurrentCard);
    }

    @Override
    public void onRecycled() {
        super.onRecycled();
        recycleCursor();
    }

    /**
     * Unregisters before closing, and clears the field so later reads see no cursor.
     */
    private void recycleCursor() {
        if (mCursor != null) mCursor.unregisterContentObserver(mContentObserver);
        CursorUtil.closeCursor(mCursor);
        mCursor = null;
    }

    @Override
    public void onClick(View v) {
        // Both the footer positive button and the select action area dismiss positively, and both
        // contact views open contacts; any other id is ignored.
        switch (v.getId()) {
            case R.id.card_footer_positive_button:
            case R.id.select_action_layout:
                super.onDismissPositive(ClusterActionHelper.ACTION_TYPE_TAP);
                break;
            case R.id.card_footer_negative_button:
                super.onDismissNegative(ClusterActionHelper.ACTION_TYPE_TAP);
                break;
            case R.id.text_view_contact_list:
            case R.id.card_footer_without_contacts:
                super.contactsPressed();
                break;
        }
    }

    @Override
    public void updatePositiveActionTextView(TextView positiveActionTextView, int numberOfPhotosSelected) {
        String actionText;
        int textColor;

        if (numberOfPhotosSelected == 0) {
            textColor = itemView.getResources().getColor(R.color.pool_gray_card_text);
            actionText = itemView.getResources().getString(R.string.card_select_action_text_send_zero);
        } else {
            textColor = itemView.getResources().getColor(R.color.pool_blue);
            actionText = itemView.getResources().getQuantityString(R.plurals.card_select_action_text_send, numberOfPhotosSelected, numberOfPhotosSelected);
        }

        positiveActionTextView.setText(actionText);
        positiveActionTextView.setTextColor(textColor);

        Drawable drawable = new BitmapDrawable(itemView.getResources(),
                BitmapFactory.decodeResource(itemView.getResources(),
                        R.drawable.send));
        drawable.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);

        // The padding is in raw pixels, not density-independent units.
        positiveActionTextView.setCompoundDrawablePadding(15);
        positiveActionTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    /**
     * Posts change callbacks through a Handler bound to the looper of the thread that built the
     * holder, and asks for self-change notifications too, so every change reaches
     * onContentChanged.
     */
    private class ChangeObserver extends ContentObserver {
        public ChangeObserver() {
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    }

}
