/*
 * Sets up a tutorial screen: fixed tabs, a sample card with today's date and two suggested
 * contacts, and a three-photo grid whose height is computed from its row layout. setupView must
 * run first, because it stores the card and contact views that the other public methods use.
 * enableSwiping attaches a swipe listener to the card. While that listener exists, this class also
 * intercepts touches on the photo grid and forwards them to it, so the whole card swipes. Every
 * way the card can end (send button, swipe left, swipe right) reports the same onCardDismissed
 * callback.
 */
package com.braberel.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braberel.android.R;
import com.braberel.android.database.account.ClusterFriend;
import com.braberel.android.ui.gestures.ViewSwipeGestureListener;
import com.braberel.android.ui.layout_manager.VariableGridLayoutManager;
import com.braberel.android.ui.layout_manager.VariableGridRowManager;
import com.braberel.android.ui.views.SelectableImageView;
import com.braberel.android.ui.views.TabView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TutorialViewHelper implements ShouldSwipeViewInterface, ViewSwipedCallback, RecyclerView.OnItemTouchListener{

    /**
     * Receives a single notice when the tutorial card is dismissed, whether by the send button or
     * by a swipe in either direction.
     */
    public interface TutorialViewCallback {

        void onCardDismissed();
    }

    /**
     * May be null; every call site checks it before notifying.
     */
    private final TutorialViewCallback mCallback;
    /**
     * Set by setupView; enableSwiping and disableSwiping dereference it, so they must be called
     * after setupView.
     */
    private View mCard;
    private TextView mContactListTextView;
    private TextView mContactListAddView;

    /**
     * Null while swiping is off; the grid touch handlers test it to decide whether to take over
     * touches.
     */
    private ViewSwipeGestureListener viewSwipeGestureListener;

    public TutorialViewHelper(TutorialViewCallback callback) {
        mCallback = callback;
    }

    public void setupView(Activity activity){
        TabLayout tabLayout = (TabLayout) activity.findViewById(R.id.tab_layout);
        // Tabs are added before the card is read, so the tab strip is ready however the card setup
        // ends.
        setupTabs(tabLayout);

        mCard = activity.findViewById(R.id.card);
        TextView mTitleView = (TextView) mCard.findViewById(R.id.title);
        TextView mSubtitleView = (TextView) mCard.findViewById(R.id.subtitle);
        TextView dateTopTextView = (TextView) mCard.findViewById(R.id.text_view_card_date_top);
        TextView dateBottomTextView = (TextView) mCard.findViewById(R.id.text_view_card_date_bottom);
        TextView mShareTextView = (TextView) mCard.findViewById(R.id.card_footer_positive_text_view);
        View mContactsLayout = mCard.findViewById(R.id.card_contacts_layout);
        // The two contact text views are kept as fields because setupClusterFriends and
        // addClusterFriend redraw them later.
        mContactListTextView = (TextView) mCard.findViewById(R.id.text_view_contact_list);
        mContactListAddView = (TextView) mCard.findViewById(R.id.text_view_contact_list_add);

        mTitleView.setText("Houston, TX");
        mSubtitleView.setText("Discovery Green Park");
        Date date = new Date();
        // The default-locale short month name is upper-cased for the top date line, and "d" gives
        // the day without a leading zero, so the 5th shows as 5.
        dateTopTextView.setText(new SimpleDateFormat("MMM").format(date).toUpperCase());
        dateBottomTextView.setText(new SimpleDateFormat("d").format(date));
        setupImageView(activity);
        mShareTextView.setText(R.string.card_button_send);
        mContactsLayout.setVisibility(View.VISIBLE);

        // Must follow the findViewById calls above, since it writes into mContactListTextView and
        // mContactListAddView.
        setupClusterFriends(activity.getResources());

        setupCardSendListener(mCard.findViewById(R.id.card_footer_positive_button));
    }

    /**
     * Shows the two tutorial contacts as the attached list and clears the add list by formatting
     * it from an empty list.
     */
    public void setupClusterFriends(Resources resources){
        List<ClusterFriend> attachedContacts = getTutorialFriends(resources);

        new CardContactTextFormatter(mContactListTextView).setupList(attachedContacts, false);
        new CardContactTextFormatter(mContactListAddView).setupList(new ArrayList<ClusterFriend>(), true);
    }

    /**
     * The base list is rebuilt from resources on each call, so the result is the two tutorial
     * contacts plus only this one friend; friends added by earlier calls are not kept.
     */
    public void addClusterFriend(ClusterFriend clusterFriend, Resources resources){
        List<ClusterFriend> clusterFriendList = getTutorialFriends(resources);
        clusterFriendList.add(clusterFriend);
        new CardContactTextFormatter(mContactListTextView).setupList(clusterFriendList, false);
        new CardContactTextFormatter(mContactListAddView).setupList(new ArrayList<ClusterFriend>(), true);
    }

    public void enableSwiping(Activity activity){
        ViewSwipeGestureListener.Builder builder = new ViewSwipeGestureListener.Builder(activity, this, this);
        // The swipe commits after moving 0.3 of the screen width; the velocity factor is passed to
        // the builder unchanged.
        builder.percentOfScreenThreshold(0.3f);
        builder.velocityDividingFactor(300);

        // Holding the listener in the field is what makes onInterceptTouchEvent start routing grid
        // touches to the card.
        viewSwipeGestureListener = builder.build();
        mCard.setOnTouchListener(viewSwipeGestureListener);
    }

    public void disableSwiping(){
        // Clearing the field also stops the grid from forwarding touches, so the photo grid
        // behaves as a normal list again.
        viewSwipeGestureListener = null;
        mCard.setOnTouchListener(null);
    }

    private void setupCardSendListener(View view){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The send button dismisses the card through the same callback as a swipe.
                if(mCallback != null){
                    mCallback.onCardDismissed();
                }
            }
        });
    }

    private void setupTabs(TabLayout tabLayout) {
        TabView mTabViewReceived = new TabView(tabLayout.getContext()).setText("Received").setIcon(R.drawable.received_icon).setSelectedIcon(R.drawable.received_icon_b);
        TabView mTabViewSuggested = new TabView(tabLayout.getContext()).setText("Suggested").setIcon(R.drawable.suggested_photos_icon).setSelectedIcon(R.drawable.suggested_photos_icon_b);
        TabView mTabViewAll = new TabView(tabLayout.getContext()).setText("All Photos").setIcon(R.drawable.all_photos_icon).setSelectedIcon(R.drawable.all_photos_icon_b);
        TabView mTabViewActivity = new TabView(tabLayout.getContext()).setText("Activity").setIcon(R.drawable.activity_icon).setSelectedIcon(R.drawable.activity_icon_b);

        TabLayout.Tab tabReceived = tabLayout.newTab().setCustomView(mTabViewReceived);
        TabLayout.Tab tabSuggested = tabLayout.newTab().setCustomView(mTabViewSuggested);
        TabLayout.Tab tabAll = tabLayout.newTab().setCustomView(mTabViewAll);
        TabLayout.Tab tabActivity = tabLayout.newTab().setCustomView(mTabViewActivity);

        tabLayout.addTab(tabReceived, 0, false);
        tabLayout.addTab(tabSuggested, 1, false);
        // Only the third tab is added as selected, so the tutorial opens on that tab with the
        // other three unselected.
        tabLayout.addTab(tabAll, 2, true);
        tabLayout.addTab(tabActivity, 3, false);
    }

    private List<ClusterFriend> getTutorialFriends(Resources resources) {

        List<ClusterFriend> clusterFriendList = new ArrayList<>();

        String firstName = resources.getString(R.string.tutorial_contact_1_suggested_first);
        String lastName = resources.getString(R.string.tutorial_contact_1_suggested_last);
        // Each contact gets a distinct value (1 and 2) in the builder's second argument; the other
        // numeric arguments are -1 and the text arguments are empty.
        ClusterFriend.Builder builder = new ClusterFriend.Builder(-1L, 1L, firstName, lastName, "", "", -1L);
        // Both contacts are marked attached and suggested, which is how the formatter receives
        // them in the attached list.
        builder.attached(true);
        builder.suggested(true);
        clusterFriendList.add(builder.build());

        firstName = resources.getString(R.string.tutorial_contact_2_suggested_first);
        lastName = resources.getString(R.string.tutorial_contact_2_suggested_last);
        builder = new ClusterFriend.Builder(-1L, 2L, firstName, lastName, "", "", -1L);
        builder.attached(true);
        builder.suggested(true);
        clusterFriendList.add(builder.build());

        return clusterFriendList;
    }

    @Override
    public ViewSwipeGestureListener.SwipeType getSwipeType(View view) {
        // FREE is returned for any view, so the card is never limited to one swipe direction.
        return ViewSwipeGestureListener.SwipeType.FREE;
    }

    @Override
    public void onSwipeStopped(View view) {

    }

    /**
     * Left and right swipes both dismiss the card; neither direction means anything different
     * here.
     */
    @Override
    public void onSwipeLeft(View view) {
        if(mCallback != null){
            mCallback.onCardDismissed();
        }
    }

    /**
     * Progress updates are ignored, so the card gets no extra visual feedback while it is being
     * dragged.
     */
    @Override
    public void onSwipeLeftProgress(View view, float progress, float snapViewProgress) {

    }

    @Override
    public void onSwipeRight(View view) {
        if(mCallback != null){
            mCallback.onCardDismissed();
        }
    }

    @Override
    public void onSwipeRightProgress(View view, float progress, float snapViewProgress) {

    }

    private void setupImageView(Activity activity) {

        RecyclerView recyclerView = (RecyclerView) activity.findViewById(R.id.recycler_view);

        List<Integer> resIdList = new ArrayList<>();
        resIdList.add(R.drawable.tutorial_photo1);
        resIdList.add(R.drawable.tutorial_photo2);
        resIdList.add(R.drawable.tutorial_photo3);

        // Registering here is what lets onInterceptTouchEvent take grid touches once swiping is
        // enabled.
        recyclerView.addOnItemTouchListener(this);

        // The row manager is sized for the three photos and is shared by the height calculation,
        // the layout manager and the adapter, so all three agree on the same rows.
        VariableGridRowManager variableGridRowManager = new VariableGridRowManager(resIdList.size(), activity);
        // The height must be fixed before layout, because the grid is sized to show every row at
        // once instead of scrolling.
        setHeightOfRecyclerGridView(activity, recyclerView, variableGridRowManager);

        VariableGridLayoutManager variableGridLayoutManager = new VariableGridLayoutManager(variableGridRowManager);

        recyclerView.setAdapter(new TutorialImageGridAdapter(resIdList, variableGridRowManager));
        recyclerView.setLayoutManager(variableGridLayoutManager);
    }

    /**
     * Each row is as tall as one of its cells is wide, which keeps cells square: the row adds the
     * view width divided by that row's column count. For example, a width of 900 with rows of 1
     * and 2 columns gives 900 + 450 = 1350 pixels; the division truncates, so a width of 1000 with
     * 3 columns adds 333 for that row.
     */
    private void setHeightOfRecyclerGridView(Context context, RecyclerView recyclerView, VariableGridRowManager variableGridRowManager) {

        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        int widthPixels = variableGridRowManager.getViewWidth();
        int heightValue = 0;
        for (int i = 0; i < variableGridRowManager.getNumberOfRows(); i++) {
            heightValue += (widthPixels) / variableGridRowManager.getNumberOfColumnsAtRow(i);
        }

        layoutParams.height = heightValue;
        recyclerView.setLayoutParams(layoutParams);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if(viewSwipeGestureListener != null){
            viewSwipeGestureListener.setParentView(mCard, e.getX(), e.getY());
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        // Events are handed to the card's listener as if they had touched the card itself, so a
        // drag that starts on a photo moves the whole card.
        if(viewSwipeGestureListener != null){
            viewSwipeGestureListener.onTouch(mCard, e);
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * Binds one image per drawable ID in a single view type, sizing each cell to the width the row
     * manager gives for its position.
     */
    public class TutorialImageGridAdapter extends RecyclerView.Adapter<TutorialGridViewHolder> {

        public static final int VIEW_TYPE = 10;

        private int mColumnCount;
        private int mViewWidth;

        private List<Integer> mResIdList;

        private VariableGridRowManager mVariableGridRowManager;

        private TutorialImageGridAdapter(List<Integer> resIdList, VariableGridRowManager variableGridRowManager) {
            mResIdList = resIdList;
            mVariableGridRowManager = variableGridRowManager;
        }

        @Override
        public TutorialGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SelectableImageView sharedView = new SelectableImageView(parent.getContext());
            // The padding on all four sides makes the gap between grid cells.
            int spacing = parent.getResources().getDimensionPixelSize(R.dimen.card_main_grid_spacing);
            sharedView.setPadding(spacing, spacing, spacing, spacing);
            TutorialGridViewHolder gridViewHolder = new TutorialGridViewHolder(sharedView);
            gridViewHolder.debug(false);
            return gridViewHolder;
        }

        @Override
        public void onBindViewHolder(TutorialGridViewHolder holder, int position) {
            Integer image = mResIdList.get(position);
            int size = mVariableGridRowManager.getWidthOfItemPosition(position);
            holder.bindView(image, size);
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty, so no items are shown.
            return mResIdList == null ? 0 : mResIdList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return VIEW_TYPE;
        }
    }

    public class TutorialGridViewHolder extends RecyclerView.ViewHolder{

        private boolean debug = false;

        private final ImageView mImageView;
        private final SelectableImageView mSelectableImageView;

        public TutorialGridViewHolder(View itemView) {
            super(itemView);
            // Assumes the item view is the SelectableImageView built in onCreateViewHolder; the
            // inner image is looked up inside it by id.
            mSelectableImageView = (SelectableImageView)itemView;
            mSelectableImageView.noErrorOrPlaceholder();
            mSelectableImageView.setSelectionMode(false);
            mImageView = (ImageView) mSelectableImageView.findViewById(R.id.grid_item_image_view);
        }

        public void debug(boolean debug) { this.debug = debug; }

        public ImageView getImageView() { return mImageView; }

        /**
         * The view is always set checked and sized before the image is set, so every tutorial
         * photo appears selected.
         */
        public void bindView(int resId, int size) {
            mSelectableImageView.setViewSize(size);
            mSelectableImageView.setChecked(true);
            mImageView.setImageResource(resId);
        }

    }

}
