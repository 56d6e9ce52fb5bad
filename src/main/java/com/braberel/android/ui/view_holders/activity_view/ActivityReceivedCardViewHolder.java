/*
 * Received-transaction card holder. After binding, it looks up the transaction's first friend as
 * the sender and writes a heading such as "Somebody shared 3 photos with you", with the sender
 * name drawn on a rounded colored background. Its popup offers save-again and view-again, mapped
 * by list position to onSaveClicked and the base class's onViewClicked. Save forwards the
 * transaction, its media list and the sender to the activity view interface.
 */
package com.braberel.android.ui.view_holders.activity_view;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

import com.braberel.android.R;
import com.braberel.android.database.account.Friend;
import com.braberel.android.database.account.Transaction;
import com.braberel.android.ui.HistoryAdapterObjectContainer;
import com.braberel.android.ui.views.spans.RoundedBackgroundSpan;
import com.braberel.android.util.database_query.FriendDBUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityReceivedCardViewHolder extends ActivityFileTransferViewHolder {
    /**
     * These positions must match the order in which getOptions adds its labels.
     */
    private static final int OPTION_SAVE_AGAIN_POSITION = 0;
    private static final int OPTION_VIEW_POSITION = 1;
    private final TextView mSharedTextView;
    /**
     * First friend of the bound transaction, or null when it has none; it is passed as is to
     * onSaveClicked.
     */
    private Friend mCurrentFriend;

    public ActivityReceivedCardViewHolder(View itemView, HistoryAdapterObjectContainer objectContainer) {
        super(itemView, objectContainer);
        mSharedTextView = (TextView) itemView.findViewById(R.id.history_description_text_view);
    }

    /**
     * Sets up the received card view holder for a specific transaction.
     *
     * @param transaction Transaction to bind view to.
     */
    @Override
    public void bindView(Transaction transaction) {
        super.bindView(transaction);

        List<Friend> friendsInTransaction = FriendDBUtil.getFriendsForTransactionId(
                transaction.getId(),
                mObjectContainer.getContentResolver());
        // Only the first friend is used; with none, the heading falls back to "Somebody".
        if (friendsInTransaction.size() > 0) {
            mCurrentFriend = friendsInTransaction.get(0);
        } else {
            mCurrentFriend = null;
        }
        String name = mCurrentFriend == null ? "Somebody" : mCurrentFriend.getFullName();
        int numberOfMedia = getNumberOfMedia();
        setupShareDescriptionTextView(mSharedTextView, numberOfMedia, name);
    }

    @Override
    protected ArrayList<String> getOptions() {
        ArrayList<String> options = new ArrayList<>();
        options.add(itemView.getResources().getString(R.string.activity_save_again));
        options.add(itemView.getResources().getString(R.string.activity_view_again));
        return options;
    }

    @Override
    protected void onOptionClicked(int position) {
        switch (position) {
            case OPTION_SAVE_AGAIN_POSITION:
                onSaveClicked();
                break;
            case OPTION_VIEW_POSITION:
                onViewClicked();
                break;
            default:
                // DO NOTHING
                break;
        }
    }

    @Override
    String getErrorString() {
        return itemView.getResources().getString(R.string.transaction_save_error_text);
    }

    /**
     * Sets up the text view title at the top of the card with name
     * of sender and number of photos in the transaction.
     * @param name Name of the sender.
     */
    private void setupShareDescriptionTextView(TextView textView, int numberOfMedia, String name) {
        textView.setText(getSharedString(numberOfMedia, name), TextView.BufferType.SPANNABLE);
        // Setting the text as SPANNABLE lets the stored text be cast to Spannable and styled in
        // place.
        Spannable span = (Spannable) textView.getText();

        Resources resources = textView.getResources();

        int baseColor = resources.getColor(R.color.pool_green);
        int spanTextColor = Color.WHITE;

        RoundedBackgroundSpan roundedBackgroundSpan = new RoundedBackgroundSpan(baseColor, spanTextColor);

        roundedBackgroundSpan.setHorizontalPadding(resources.getDimensionPixelSize(R.dimen.history_contact_box_horizontal_padding));
        roundedBackgroundSpan.setCornerSize(resources.getDimensionPixelSize(R.dimen.history_contact_box_rounded_corner_size));

        int start = 0;

        // The name always starts the string, so 0 to name.length() covers exactly the name:
        // "Somebody shared 2 photos with you" highlights characters 0 to 8.
        span.setSpan(roundedBackgroundSpan,
                start,
                name.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    @Override
    protected String getLoadingStringText() {
        // Fixed label text, not taken from resources.
        return "Downloading ";
    }

    private String getSharedString(int numberOfMedia, String senderName) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(senderName)
                .append(" shared ")
                .append(numberOfMedia);
        // Only a count of exactly one is singular, so 0 gives "0 photos".
        if (numberOfMedia == 1) {
            stringBuilder.append(" photo ");
        } else {
            stringBuilder.append(" photos ");
        }

        stringBuilder.append("with you");

        return stringBuilder.toString();
    }

    private void onSaveClicked() {
        // Does nothing when no activity view interface is set; the friend handed over may be null.
        if (mObjectContainer.getActivityViewInterface() != null) {
            mObjectContainer.getActivityViewInterface().onSaveClicked(
                    getCurrentTransaction(), getMediaList(), mCurrentFriend);
        }
    }
}
