/*
 * Shows a static mock of the contact picker for a tutorial. The layout holds fixed rows: the two
 * headers receive their texts, and every child row carrying the selectable tag is bound in order
 * to nine sample friends built from string resources. When there are more rows than friends, the
 * friends repeat. Only the first selectable row reacts to taps, which toggle its checkbox and
 * notify the host through Interaction. The host is also given the anchor view once it has been
 * laid out.
 */
package com.braberel.android.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.braberel.android.R;
import com.braberel.android.database.account.Friend;
import com.braberel.android.logging.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class ChooseContactsTutorialFragment extends DebugFragment {

    /**
     * Callbacks to the host activity: one when the anchor view has a size, one when the clickable
     * row is tapped.
     */
    public interface Interaction {
        void onContactViewShown(View anchor);

        void onFriendClicked();
    }

    private final AppLogger logger = new AppLogger(getClass().getSimpleName());
    /**
     * Set in onAttach only when the activity implements Interaction and cleared in onDetach; every
     * callback checks it for null.
     */
    private Interaction mInteraction;

    /**
     * The instance is retained and given an empty arguments bundle.
     */
    public static ChooseContactsTutorialFragment newInstance() {
        Bundle bundle = new Bundle();
        ChooseContactsTutorialFragment fragment = new ChooseContactsTutorialFragment();
        fragment.setArguments(bundle);
        fragment.setRetainInstance(true);
        return fragment;
    }

    public ChooseContactsTutorialFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts_tutorial, container, false);

        ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        // Runs before the view is attached to a window, so the anchor normally has height 0 and
        // the callback waits for the first layout.
        onFirstViewBound(view.findViewById(R.id.touch_anchor));
        setupFriendHeaderViews(view);

        setupFriendViews(view);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // On failure the error is logged and mInteraction stays null, so the tutorial still
            // shows but sends no callbacks.
            mInteraction = (Interaction) activity;
        } catch (ClassCastException e) {
            logger.error("Activity must implement ChooseContactsTutorialFragment.Interaction");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mInteraction = null;
    }

    private void setupFriendHeaderViews(View view) {
        View poolHeader = view.findViewById(R.id.contact_header_0);
        TextView headerText = (TextView) poolHeader.findViewById(R.id.header_text);
        headerText.setText(view.getResources().getString(R.string.header_pool_friends));

        View friendHeader = view.findViewById(R.id.contact_header_1);
        TextView headerText1 = (TextView) friendHeader.findViewById(R.id.header_text);
        headerText1.setText(view.getResources().getString(R.string.header_friends));
    }

    /**
     * Binds the selectable rows of the friend list layout, in order, to the tutorial friends.
     * Only the first selectable row is clickable.
     *
     * @param view
     */
    private void setupFriendViews(View view) {

        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.friend_list_layout);
        List<FriendTutorialViewHolder> viewHolders = new ArrayList<>();
        // True only until the first selectable row is found, so exactly that row gets click
        // listeners.
        boolean clickable = true;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View layoutChild = layout.getChildAt(i);
            // Only direct children of the layout are checked, and findViewWithTag also matches the
            // child itself.
            if (layoutChild.findViewWithTag(getResources().getString(R.string.contact_row_selectable_tag)) != null) {
                viewHolders.add(new FriendTutorialViewHolder(layoutChild, clickable));
                clickable = false;
            }
        }

        List<Friend> friendList = getTutorialFriendList();

        // cycle through the friend list if there are more rows than friends
        if (friendList.size() != 0) {
            int friendListIterator = 0;
            for (FriendTutorialViewHolder viewHolder : viewHolders) {
                // The index wraps to the start. For example, with 12 rows and 9 friends, rows 10
                // to 12 show friends 1 to 3.
                if (friendListIterator >= friendList.size()) {
                    friendListIterator = 0;
                }
                viewHolder.bindView(friendList.get(friendListIterator));
                friendListIterator++;
            }
        }
    }

    private void onFirstViewBound(final View firstChild) {
        // A height of 0 means the anchor is not laid out yet. The listener waits for the next
        // global layout, fires once, then removes itself so later layouts do not repeat the
        // callback.
        if (firstChild.getHeight() == 0) {
            firstChild.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mInteraction != null) {
                        mInteraction.onContactViewShown(firstChild);
                    }
                    firstChild.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } else {
            if (mInteraction != null) {
                mInteraction.onContactViewShown(firstChild);
            }
        }
    }

    /**
     * Builds nine sample friends with ids 1 to 9 and names from string resources. Only the first
     * two are marked as pool users, so bindView shows them with the pool logo.
     */
    private List<Friend> getTutorialFriendList() {
        List<Friend> friendList = new ArrayList<>();
        String firstName;
        String lastName;
        firstName = getResources().getString(R.string.tutorial_contact_1_first);
        lastName = getResources().getString(R.string.tutorial_contact_1_last);
        Friend.Builder contact1Builder = new Friend.Builder(firstName,
                lastName,
                "",
                "",
                1L);
        contact1Builder.poolUser(true);
        friendList.add(contact1Builder.build());

        firstName = getResources().getString(R.string.tutorial_contact_2_first);
        lastName = getResources().getString(R.string.tutorial_contact_2_last);
        Friend.Builder contact2Builder = new Friend.Builder(firstName,
                lastName,
                "",
                "",
                2L);
        contact2Builder.poolUser(true);
        friendList.add(contact2Builder.build());

        firstName = getResources().getString(R.string.tutorial_contact_3_first);
        lastName = getResources().getString(R.string.tutorial_contact_3_last);
        Friend.Builder contact3Builder = new Friend.Builder(firstName,
                lastName,
                "",
                "",
                3L);

        friendList.add(contact3Builder.build());

        firstName = getResources().getString(R.string.tutorial_contact_4_first);
        lastName = getResources().getString(R.string.tutorial_contact_4_last);
        Friend.Builder contact4Builder = new Friend.Builder(firstName,
                lastName,
                "",
                "",
                4L);
        friendList.add(contact4Builder.build());

        firstName = getResources().getString(R.string.tutorial_contact_5_first);
        lastName = getResources().getString(R.string.tutorial_contact_5_last);
        Friend.Builder contact5Builder = new Friend.Builder(firstName,
                lastName,
                "",
                "",
                5L);
        friendList.add(contact5Builder.build());

        firstName = getResources().getString(R.string.tutorial_contact_6_first);
        lastName = getResources().getString(R.string.tutorial_contact_6_last);
        Friend.Builder contact6Builder = new Friend.Builder(firstName,
                lastName,
                "",
                "",
                6L);
        friendList.add(contact6Builder.build());

        firstName = getResources().getString(R.string.tutorial_contact_7_first);
        lastName = getResources().getString(R.string.tutorial_contact_7_last);
        Friend.Builder contact7Builder = new Friend.Builder(firstName,
                lastName,
                "",
                "",
                7L);
        friendList.add(contact7Builder.build());

        firstName = getResources().getString(R.string.tutorial_contact_8_first);
        lastName = getResources().getString(R.string.tutorial_contact_8_last);
        Friend.Builder contact8Builder = new Friend.Builder(firstName,
                lastName,
                "",
                "",
                8L);
        friendList.add(contact8Builder.build());

        firstName = getResources().getString(R.string.tutorial_contact_9_first);
        lastName = getResources().getString(R.string.tutorial_contact_9_last);
        Friend.Builder contact9Builder = new Friend.Builder(firstName,
                lastName,
                "",
                "",
                9L);
        friendList.add(contact9Builder.build());

        return friendList;
    }

    /**
     * Holds the views of one fixed layout row. It is an inner class so the click handler can reach
     * mInteraction.
     */
    private class FriendTutorialViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView mImageView;
        private final TextView mContactName;
        private final CheckBox mCheckBox;

        public FriendTutorialViewHolder(View itemView, boolean clickable) {
            super(itemView);

            // Find card elements
            mImageView = (ImageView) itemView.findViewById(R.id.contact_image_view);
            mContactName = (TextView) itemView.findViewById(R.id.contact_name);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.check_box);

            // A clickable row listens on both the row and its checkbox; any other row has clicks
            // disabled on both.
            if (clickable) {
                itemView.setOnClickListener(this);
                mCheckBox.setOnClickListener(this);
            } else {
                mCheckBox.setClickable(false);
                itemView.setClickable(false);
            }
        }

        public void bindView(Friend friend) {
            mContactName.setText(friend.getFullName());

            if (friend.isPoolUser()) {
                mImageView.setImageResource(R.drawable.contact_pool_logo);
            } else {
                mImageView.setImageResource(R.drawable.contact_person);
            }
        }

        @Override
        public void onClick(View v) {
            // Only a tap on the row toggles the checkbox by hand, because a tap on the checkbox
            // toggles it itself and toggling here too would undo that.
            if (v.equals(itemView)) {
                mCheckBox.toggle();
            }
            // Both the row and the checkbox report the tap to the host.
            if (mInteraction != null) {
                mInteraction.onFriendClicked();
            }
        }
    }
}
