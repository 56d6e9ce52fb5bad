/*
 * Adds an invite-friends card to a cursor-backed RecyclerView list as a single extra item at
 * position 0, and shifts cursor positions by one to make room for it. At construction, two
 * shared-preference flags decide whether the card shows at once, is inserted after a delay read
 * from a resource, or is not shown at all. dismiss clears the preference so the card stays hidden.
 * While the card shows, position 0 gets the extra view type and adapter position n reads cursor
 * row n-1.
 */
package com.braberel.android.ui;

import android.content.res.Resources;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;

import com.braberel.android.R;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.ui.adapters.CursorRecyclerViewAdapter;
import com.braberel.android.ui.view_holders.card_view.SwipeableCardViewHolder;
import com.braberel.android.util.AppSharedPreferencesUtil;

/**
 * Manages logic for Invite Friend Card Extra View in Pool History RecyclerView
 */
public class InviteFriendsExtraDataHandler extends CursorRecyclerViewAdapter.AbstractExtraDataHandler<SwipeableCardViewHolder> {
    private final AppLogger logger = new AppLogger(getClass().getSimpleName());

    private static final int ITEM_VIEW_TYPE_INVITE_FRIENDS = 5;
    
    /**
     * Whether the invite friends card is currently shown
     */
    private boolean isInviteFriendsShowning = false;

    public InviteFriendsExtraDataHandler(final RecyclerView.LayoutManager layoutManager, Resources resources) {

        boolean shouldShow = AppSharedPreferencesUtil.getBoolean("key_boolean_should_show_invite_friends_card", false);
        boolean hasAnimated = AppSharedPreferencesUtil.getBoolean("key_boolean_has_invite_friends_card_animated", false);
        // The card is wanted but has not animated yet, so it starts uncounted and is inserted only
        // after the delay, through a Handler on the constructing thread.
        if(shouldShow && ! hasAnimated) {
            int timeToShow = resources.getInteger(R.integer.invite_friends_time_to_show_card);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    add(layoutManager);
                }
            }, timeToShow);
        } else if(shouldShow && hasAnimated) {
            isInviteFriendsShowning = true;
        } else {
            isInviteFriendsShowning = false;
        }
    }

    /**
     * The flag is set before the notification, so the adapter already counts the extra item when
     * it handles the insert. Scrolling to 0 brings the new card into view.
     */
    private void add(RecyclerView.LayoutManager layoutManager) {
        isInviteFriendsShowning = true;
        adapter.notifyItemInserted(0);

        layoutManager.scrollToPosition(0);
    }
    
    /**
     * The preference is persisted so later instances skip the card. The flag is cleared before
     * notifying removal of position 0, so the item count already matches.
     */
    public void dismiss() {
        AppSharedPreferencesUtil.putBoolean("key_boolean_should_show_invite_friends_card", false);
        isInviteFriendsShowning = false;
        adapter.notifyItemRemoved(0);
    }

    @Override
    public int getItemViewType(int pPosition) {
        if (isInviteFriendsShowning && pPosition == 0) {
            return ITEM_VIEW_TYPE_INVITE_FRIENDS;
        }
        return 0;
    }

    @Override
    public boolean isPositionForCursor(int pPosition) {
        if (isInviteFriendsShowning && pPosition == 0) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int adjustPositionForCursor(int pPosition) {
        // Example: with the card shown, adapter position 3 reads cursor row 2. Position 0 is not a
        // cursor position, as isPositionForCursor reports.
        if (isInviteFriendsShowning && pPosition > 0) {
            return pPosition - 1;
        } else {
            return pPosition;
        }
    }

    @Override
    public void bindExtraData(SwipeableCardViewHolder pHolder, int pPosition) {
        pHolder.bindView();
    }

    @Override
    public int getNumberOfExtras() {
        if (isInviteFriendsShowning) {
            return 1;
        } else {
            return 0;
        }
    }

}
