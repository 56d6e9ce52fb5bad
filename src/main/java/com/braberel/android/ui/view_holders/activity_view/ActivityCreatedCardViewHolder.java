/*
 * Shows a history card for a transaction the user sent, on top of the file-transfer card base.
 * After the base class binds, it loads the transaction's sorted friends and its media count and
 * writes a sentence such as "You shared 2 photos with Ann and Bob", boxing "You" in a rounded blue
 * span. It also supplies what the base class asks for: one menu option that calls onViewClicked,
 * the send-error text for the retry banner, and the "Uploading " prefix for the loading count.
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
import com.braberel.android.util.ActivityViewHolderQueryUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityCreatedCardViewHolder extends ActivityFileTransferViewHolder {
    /**
     * Index of the only entry that getOptions returns; onOptionClicked maps a tap at this index to
     * onViewClicked.
     */
    private static final int OPTION_VIEW_POSITION = 0;

    private final TextView mSharedTextView;

    public ActivityCreatedCardViewHolder(final View itemView, final HistoryAdapterObjectContainer objectContainer) {
        super(itemView, objectContainer);
        mSharedTextView = (TextView) itemView.findViewById(R.id.history_description_text_view);
    }

    @Override
    public void bindView(final Transaction transaction) {
        super.bindView(transaction);

        // Set share description
        List<Friend> attachedContacts = ActivityViewHolderQueryUtil.getSortedFriendListForTransaction(mObjectContainer.getContentResolver(), transaction);

        int numberOfImages = getNumberOfMedia();

        setupShareDescriptionTextView(mSharedTextView, numberOfImages, attachedContacts);
    }

    @Override
    protected ArrayList<String> getOptions() {
        ArrayList<String> options = new ArrayList<String>();
        options.add(itemView.getResources().getString(R.string.activity_view_again));

        return options;
    }

    @Override
    protected void onOptionClicked(int position) {
        // getOptions holds only index 0, so any other position matches no case and does nothing.
        switch(position) {
            case OPTION_VIEW_POSITION:
                onViewClicked();
                break;
        }
    }

    @Override
    String getErrorString() {
        return itemView.getResources().getString(R.string.transaction_send_error_text);
    }

    private void setupShareDescriptionTextView(TextView textView, int numberOfImages, List<Friend> sharedFriends) {
        // BufferType.SPANNABLE makes getText return a Spannable, which the cast below relies on.
        textView.setText(getSharedString(numberOfImages, sharedFriends), TextView.BufferType.SPANNABLE);

        final Spannable spannable = (Spannable) textView.getText();
        final Resources resources = textView.getResources();

        int color = resources.getColor(R.color.pool_blue);
        final RoundedBackgroundSpan roundedBackgroundSpan = new RoundedBackgroundSpan(color, Color.WHITE);
        roundedBackgroundSpan.setHorizontalPadding(resources.getDimensionPixelSize(R.dimen.history_contact_box_horizontal_padding));
        roundedBackgroundSpan.setCornerSize(resources.getDimensionPixelSize(R.dimen.history_contact_box_rounded_corner_size));

        // Indices 0 to 3 cover "You", the word getSharedString always writes first, so the rounded
        // blue box with white text marks the sender.
        spannable.setSpan(roundedBackgroundSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    @Override
    protected String getLoadingStringText() {
        // Prefix for the base class's getLoadingString, which gives for example "Uploading 2
        // photos".
        return "Uploading ";
    }

    /**
     * One image shared with Ann gives "You shared 1 photo with Ann"; any other count, including 0,
     * uses "photos".
     */
    private String getSharedString(int numberOfImages, List<Friend> sharedContacts) {
        StringBuilder sb = new StringBuilder();
        sb.append("You shared ");
        sb.append(numberOfImages);

        if (numberOfImages == 1) {
            sb.append(" photo ");
        } else {
            sb.append(" photos ");
        }

        sb.append("with ");
        sb.append(getStringListOfPeopleSharedWith(sharedContacts));

        return sb.toString();
    }

    private String getStringListOfPeopleSharedWith(List<Friend> contacts) {
        // A null or empty list still yields text, so the sentence is never cut short.
        if (contacts == null || contacts.size() == 0) {
            return "nobody (oops)";
        }

        StringBuilder sb = new StringBuilder();
        int numberOfFriends = contacts.size();
        // Separators traced for three friends: at i=0, which is below 1, ", " follows; at i=1,
        // which equals 1, " and " follows; the last name gets nothing, giving "Ann, Bob and Cy".
        // Two friends give "Ann and Bob", and one gives just the name.
        for (int i = 0; i < numberOfFriends; i++) {
            Friend currentFriend = contacts.get(i);

            // A null entry in the list shows as an ellipsis in place of a first name.
            String name = currentFriend == null ? "\u2026" : currentFriend.getFirstName();
            sb.append(name);

            if (i < numberOfFriends - 2) {
                sb.append(", ");
            } else if (i == numberOfFriends - 2) {
                sb.append(" and ");
            }
        }

        return sb.toString();
    }

}
