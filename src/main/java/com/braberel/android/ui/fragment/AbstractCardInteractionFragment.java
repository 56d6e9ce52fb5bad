/*
 * Turns user actions on cards into calls on the host activity and into content-provider writes.
 * The activity must implement Interaction; it is cast in onAttach and cleared in onDetach. A
 * positive or negative dismiss reads the card's media, selected media ids and friends from the
 * CardAdapter, then branches on the cluster's share direction. It either calls a listener method
 * or only logs an unsuccessful action to AnalyticsUtil. Taps on contacts or images start
 * ChooseContactsActivity or PhotoDetailActivity for a result. onActivityResult routes each result
 * by request code to onContactsActivityResult or onPhotoDetailActivityResult.
 */
package com.braberel.android.ui.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;

import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.ClusterFriend;
import com.braberel.android.database.account.Friend;
import com.braberel.android.database.account.Media;
import com.braberel.android.database.account.ShareDirection;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.ui.CardAdapterObjectContainer;
import com.braberel.android.ui.CardInteractionInterface;
import com.braberel.android.ui.CardModifiedInterface;
import com.braberel.android.ui.ClusterActionHelper;
import com.braberel.android.ui.SwipeHelper;
import com.braberel.android.ui.activity.ChooseContactsActivity;
import com.braberel.android.ui.activity.PhotoDetailActivity;
import com.braberel.android.ui.adapters.CardAdapter;
import com.braberel.android.util.AnalyticsUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractCardInteractionFragment extends AbstractCardViewFragment implements CardInteractionInterface, CardModifiedInterface {
    /**
     * Taken from the runtime class, so log lines from each concrete subclass carry that subclass's
     * name rather than this abstract one.
     */
    private final String TAG = this.getClass().getSimpleName();
    protected final AppLogger logger = new AppLogger(TAG);

    /**
     * Non-null only between onAttach and onDetach. The public handlers test it before use, and the
     * private dismiss helpers rely on their caller's test.
     */
    protected Interaction mListener;

    /**
     * Callbacks the host activity must implement, or onAttach throws. The actionType passed
     * through is compared in this class against ClusterActionHelper.ACTION_TYPE_SWIPE and
     * ACTION_TYPE_TAP.
     */
    public interface Interaction {
        /**
         * listFriends holds only the friends attached to the card, already stamped with share date
         * and count and detached. listSelectedIds holds the ids of the media the user selected on
         * the card.
         */
        void onShareOutgoingCard(Cluster cluster, List<Media> listMedia, List<ClusterFriend> listFriends, List<Long> listSelectedIds, int actionType);
        void onDismissOutgoingCard(Cluster cluster, List<Media> listMedia, List<ClusterFriend> listFriends, int actionType);
        void onSaveIncomingCard(Cluster cluster, List<Media> listMedia, Friend friend, List<Long> listSelectedIds, int actionType);
        void onDismissIncomingCard(Cluster cluster, List<Media> listMedia, Friend friend, int actionType);

        /**
         * Reached for an outgoing card that has attached contacts but no selected media, and for
         * an incoming card with no selected media.
         */
        void onShareNoMedia(Cluster cluster, int actionType);
        void onInviteFriendsClicked();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement Interaction fails here at attach time, with a message
            // naming the activity, rather than later at the first card action.
            mListener = (Interaction)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement Interaction");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once this is null, dismisses are only logged as unsuccessful and the invite button does
        // nothing.
        mListener = null;
    }

    @Override
    protected final void setSwipeHelperListeners(SwipeHelper swipeHelper) {
        // The helper receives the listener reference held at this moment; reassigning mListener
        // later does not reach a helper already built.
        swipeHelper.setListeners(mListener, this);
    }

    @Override
    protected final void setObjectContainerInterfaces(CardAdapterObjectContainer objectContainer) {
        // The fragment is passed for both roles because it implements both
        // CardInteractionInterface and CardModifiedInterface.
        objectContainer.setInterfaces(this, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.debug("onActivityResult: [requestCode: " + requestCode + "][resultCode: " + resultCode + "]");
        // Only RESULT_OK results are handled here; every result, handled or not, still goes to
        // super below.
        if (resultCode == Activity.RESULT_OK) {
            switch(requestCode) {
                case SELECT_CONTACT_ACTIVITY_FOR_RESULT:
                    // -1 is the default for a missing id extra, and a result without an id is
                    // ignored.
                    long contactsCardId = data.getLongExtra("extra_string_cluster_id", -1);
                    ArrayList<ClusterFriend> clusterFriends = data.getParcelableArrayListExtra("extra_parcelable_array_contacts");
                    if (contactsCardId != -1) {
                        onContactsActivityResult(contactsCardId, clusterFriends);
                    }
                    break;
                case SELECT_PHOTOS_ACTIVITY_FOR_RESULT:
                    long cardId = data.getLongExtra("extra_string_cluster_id", -1);
                    if (cardId != -1) {
                        onPhotoDetailActivityResult(cardId);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onViewDismissPositive(int viewType) {
        // NOOP
    }

    @Override
    public void onViewDismissNegative(int viewType) {
        // NOOP
    }

    @Override
    public void onClusterDismissPositive(Cluster cluster, int actionType) {
        if (cluster != null && mListener != null) {
            // All three reads go through the adapter, so mCursorAdapter must be a CardAdapter that
            // already holds this cluster's data.
            List<Media> listMedia = ((CardAdapter) mCursorAdapter).getMediaListForCluster(cluster);
            List<Long> listSelectedMediaIds = ((CardAdapter) mCursorAdapter).getSelectedMediaIdsForCluster(cluster);
            // hasMedia counts the selected ids, not the card's media. For example, a card with 5
            // photos and none selected gives 0, so hasMedia is false; a null list also counts as
            // 0.
            int numSelectedMediaIds = listSelectedMediaIds == null ? 0 : listSelectedMediaIds.size();
            boolean hasMedia = numSelectedMediaIds > 0;

            // The card is outgoing when getShareDirection(INCOMING) returns OUTGOING, and incoming
            // when getShareDirection(OUTGOING) returns INCOMING. A cluster matching neither test
            // gets no action and no log here.
            if (cluster.getShareDirection(ShareDirection.INCOMING).equals(ShareDirection.OUTGOING)) {
                onDismissPositiveOugoingCluster(cluster, listMedia, listSelectedMediaIds, hasMedia, actionType);
            } else if (cluster.getShareDirection(ShareDirection.OUTGOING).equals((ShareDirection.INCOMING))) {
                onDismissPositiveIncomingCluster(cluster, listMedia, listSelectedMediaIds, hasMedia, actionType);
            }
        } else {
            recordUnsuccessfulPositiveAction(cluster, actionType);
        }
    }

    private void onDismissPositiveOugoingCluster(Cluster cluster, List<Media> listMedia, List<Long> listSelectedMediaIds, boolean hasMedia, int actionType) {
        List<ClusterFriend> listFriends = ((CardAdapter) mCursorAdapter).getClusterFriendListForCluster(cluster);
        // Only attached friends count as recipients. For example, 4 cluster friends with 1
        // attached give hasContacts true, with one recipient.
        listFriends = getAttachedFriends(listFriends);
        boolean hasContacts = listFriends.size() > 0;

        // With contacts and media the card is shared; with contacts only, onShareNoMedia is
        // called; with no attached contact the chooser opens instead, whatever the media.
        if (hasContacts && hasMedia) {
            ClusterFriend[] friends = new ClusterFriend[listFriends.size()];
            listFriends.toArray(friends);
            // getActivity() is non-null here because mListener was checked non-null, which holds
            // only between onAttach and onDetach. Each recipient is stamped, counted and detached
            // before the listener is called. The write goes through the suppressed cluster-friends
            // URI, not URI_CLUSTER_FRIENDS; the share date and count belong to the friend row.
            for (ClusterFriend friend : friends) {
                friend.setLastShareDate(System.currentTimeMillis());
                friend.setShareCount(friend.getShareCount() + 1);
                friend.setAttached(false);
                friend.updateSync(getActivity().getContentResolver(), AccountProvider.URI_CLUSTER_FRIENDS_SUPPRESSED);
                ContentValues values = new ContentValues();
                values.put("last_share_date", friend.getLastShareDate());
                values.put("share_count", friend.getShareCount());
                getActivity().getContentResolver().update(AccountProvider.URI_FRIENDS, values, "_id = ?",
                        new String[]{String.valueOf(friend.getFriendId())});
            }
            // toArray copies references, so listFriends holds the same objects updated in the
            // loop, and the listener sees them already stamped and detached.
            mListener.onShareOutgoingCard(cluster, listMedia, listFriends, listSelectedMediaIds, actionType);
        } else if (hasContacts) {
            mListener.onShareNoMedia(cluster, actionType);
        } else {
            onContactsPressed(cluster);
            // Redraws the cards after the chooser is started, since the positive dismiss did not
            // complete.
            mCursorAdapter.notifyDataSetChanged();
        }
    }

    private void onDismissPositiveIncomingCluster(Cluster cluster, List<Media> listMedia, List<Long> listSelectedMediaIds, boolean hasMedia, int actionType) {
        Friend friend = mCursorAdapter.getFriendForCluster(cluster);
        // The media test comes first, so an incoming card with nothing selected reaches
        // onShareNoMedia even when no friend is found.
        if (!hasMedia) {
            mListener.onShareNoMedia(cluster, actionType);
        } else if (friend == null) {
            // With no friend for the card the save is only logged. Action types other than swipe
            // or tap log nothing.
            switch(actionType) {
                case ClusterActionHelper.ACTION_TYPE_SWIPE:
                    AnalyticsUtil.logUnsuccessfulSwipeSaveOfIncomingCardForUnknownReason();
                    break;
                case ClusterActionHelper.ACTION_TYPE_TAP:
                    AnalyticsUtil.logUnsuccessfulTapSaveOfIncomingCard();
                    break;
            }
            // TODO maybe error!?
        } else {
            mListener.onSaveIncomingCard(cluster, listMedia, friend, listSelectedMediaIds, actionType);
        }
    }

    /**
     * Builds a new list of the attached friends in their original order, leaving the input
     * untouched. Empty input gives an empty list, and the input must not be null.
     */
    private List<ClusterFriend> getAttachedFriends(List<ClusterFriend> listFriends) {
        List<ClusterFriend> returnList = new ArrayList<>();
        for (ClusterFriend clusterFriend : listFriends) {
            if (clusterFriend.isAttached()) {
                returnList.add(clusterFriend);
            }
        }
        return returnList;
    }

    /**
     * Logs a failed positive action by direction and action type. A null cluster, or one matching
     * neither direction, logs nothing.
     */
    private void recordUnsuccessfulPositiveAction(Cluster cluster, int actionType) {
        if (cluster != null) {
            if (cluster.getShareDirection(ShareDirection.OUTGOING).equals(ShareDirection.INCOMING)) {
                switch(actionType) {
                    case ClusterActionHelper.ACTION_TYPE_SWIPE:
                        AnalyticsUtil.logUnsuccessfulSwipeSaveOfIncomingCardForUnknownReason();
                        break;
                    case ClusterActionHelper.ACTION_TYPE_TAP:
                        AnalyticsUtil.logUnsuccessfulTapSaveOfIncomingCard();
                        break;
                }
            } else if (cluster.getShareDirection(ShareDirection.INCOMING).equals((ShareDirection.OUTGOING))) {
                switch(actionType) {
                    case ClusterActionHelper.ACTION_TYPE_SWIPE:
                        AnalyticsUtil.logUnsuccessfulSwipeShareOfOutgoingCardForUnknownReason();
                        break;
                    case ClusterActionHelper.ACTION_TYPE_TAP:
                        AnalyticsUtil.logUnsuccessfulTapShareOfOutgoingCard();
                        break;
                }
            }
        }
    }

    private boolean areContactsAttached(List<ClusterFriend> listFriends) {
        boolean areAttached = false;
        if (listFriends != null) {
            for (ClusterFriend clusterFriend : listFriends) {
                if (clusterFriend.isAttached()) {
                    areAttached = true;
                    break;
                }
            }
        }
        return areAttached;
    }

    @Override
    public void onClusterDismissNegative(Cluster cluster, int actionType) {
        if (cluster != null && mListener != null) {
            List<Media> listMedia = ((CardAdapter) mCursorAdapter).getMediaListForCluster(cluster);
            if (cluster.getShareDirection(ShareDirection.INCOMING).equals(ShareDirection.OUTGOING)) {
                // Unlike the positive path, the outgoing dismiss passes every cluster friend,
                // attached or not.
                List<ClusterFriend> listFriends = ((CardAdapter) mCursorAdapter).getClusterFriendListForCluster(cluster);
                mListener.onDismissOutgoingCard(cluster, listMedia, listFriends, actionType);
            } else if (cluster.getShareDirection(ShareDirection.OUTGOING).equals((ShareDirection.INCOMING))) {
                Friend friend = mCursorAdapter.getFriendForCluster(cluster);
                // A missing friend means the incoming dismiss is only logged, and the listener is
                // not called.
                if (friend == null) {
                    switch(actionType) {
                        case ClusterActionHelper.ACTION_TYPE_SWIPE:
                            AnalyticsUtil.logUnsuccessfulSwipeDismissOfIncomingCardForUnknownReason();
                            break;
                        case ClusterActionHelper.ACTION_TYPE_TAP:
                            AnalyticsUtil.logUnsuccessfulTapDismissOfIncomingCard();
                            break;
                    }
                    // TODO this is possibly an error, except if the user was deleted
                } else {
                    mListener.onDismissIncomingCard(cluster, listMedia, friend, actionType);
                }
            } else {
                recordUnsuccessfulNegativeAction(cluster, actionType);
            }
        } else {
            recordUnsuccessfulNegativeAction(cluster, actionType);
        }
    }

    /**
     * For outgoing cards only the swipe case is logged here; a tap on an outgoing card logs
     * nothing.
     */
    private void recordUnsuccessfulNegativeAction(Cluster cluster, int actionType) {
        if (cluster != null) {
            if (cluster.getShareDirection(ShareDirection.OUTGOING).equals(ShareDirection.INCOMING)) {
                switch(actionType) {
                    case ClusterActionHelper.ACTION_TYPE_SWIPE:
                        AnalyticsUtil.logUnsuccessfulSwipeDismissOfIncomingCardForUnknownReason();
                        break;
                    case ClusterActionHelper.ACTION_TYPE_TAP:
                        AnalyticsUtil.logUnsuccessfulTapDismissOfIncomingCard();
                        break;
                }
            } else if (cluster.getShareDirection(ShareDirection.INCOMING).equals((ShareDirection.OUTGOING))) {
                switch(actionType) {
                    case ClusterActionHelper.ACTION_TYPE_SWIPE:
                        AnalyticsUtil.logUnsuccessfulSwipeDismissOfOutgoingCardForUnknownReason();
                        break;
                }
            }
        }
    }

    /**
     * Writes the chooser's result back one friend at a time through URI_CLUSTER_FRIENDS. It needs
     * an attached fragment for getActivity(); clusterFriends must be non-null, and an empty list
     * writes nothing.
     */
    public void onContactsActivityResult(long cardId, ArrayList<ClusterFriend> clusterFriends) {
        for (ClusterFriend clusterFriend : clusterFriends) {
            // An id above 0 marks a friend that already has a row. It is kept and updated while
            // attached or suggested, and its row is deleted otherwise.
            if (clusterFriend.getId() > 0) {
                if (clusterFriend.isAttached() || clusterFriend.isSuggested()) {
                    clusterFriend.updateSync(getActivity().getContentResolver(), AccountProvider.URI_CLUSTER_FRIENDS);
                } else {
                    clusterFriend.deleteSync(getActivity().getContentResolver(), AccountProvider.URI_CLUSTER_FRIENDS);
                }
            } else {
                // A friend with id 0 or below has no row yet, so it is inserted.
                clusterFriend.insertSync(getActivity().getContentResolver(), AccountProvider.URI_CLUSTER_FRIENDS);
            }
        }
    }

    /**
     * Receives the card id from a photo-detail result; subclasses override it to act on it.
     */
    public void onPhotoDetailActivityResult(long cardId) {
        // NOOP (At this level)
    }

    @Override
    public void onContactsPressed(Cluster card) {
        // Only outgoing cards open the chooser. The adapter's list is copied into an ArrayList
        // because newIntent takes one.
        if (card.getShareDirection(ShareDirection.INCOMING).equals(ShareDirection.OUTGOING)) {
            List<ClusterFriend> clusterFriendsList = ((CardAdapter) mCursorAdapter).getClusterFriendListForCluster(card);
            ArrayList<ClusterFriend> clusterFriendsArrayList = new ArrayList<>(clusterFriendsList);
            Intent intent = ChooseContactsActivity.newIntent(getActivity(), card.getId(), clusterFriendsArrayList);
            startActivityForResult(intent, SELECT_CONTACT_ACTIVITY_FOR_RESULT);
        }
    }

    @Override
    public void onImageSelected(Cluster card, int position){
        Intent intent = null;
        // The media list is copied into an ArrayList for the intent, and position is passed
        // through so the detail screen can start at the tapped image.
        List<Media> mediaList = ((CardAdapter) mCursorAdapter).getMediaListForCluster(card);
        ArrayList<Media> mediaArrayList = new ArrayList<>(mediaList);
        if (card.getShareDirection(ShareDirection.INCOMING).equals(ShareDirection.OUTGOING)) {
            intent = PhotoDetailActivity.newIntentForOutgoingCluster(getActivity(), position, card.getId(), mediaArrayList);
        } else if (card.getShareDirection(ShareDirection.OUTGOING).equals(ShareDirection.INCOMING)) {
            intent = PhotoDetailActivity.newIntentForIncomingCluster(getActivity(), position, card.getId(), mediaArrayList);
        }
        // A card matching neither direction starts no activity.
        if (intent != null) {
            startActivityForResult(intent, SELECT_PHOTOS_ACTIVITY_FOR_RESULT);
        }
    }

    @Override
    public void onInviteFriendsButtonClicked() {
        // Only forwarded while attached; otherwise the click is dropped.
        if (mListener != null) {
            mListener.onInviteFriendsClicked();
        } // TODO we have an error here (somehow a notify?)
    }
}
