/*
 * Binds a received-content cluster card. It looks up the sending friend by contact key, writes a
 * header with the friend's name in bold, and turns on image selection only when the cluster has
 * more than one media item. Taps on the positive button or the select-action text dismiss the card
 * positively, and taps on the negative button dismiss it negatively. The holder also serves as the
 * text callback for its SelectableImageLayoutHelper, drawing the selection count, its colour and a
 * tinted save icon. bindView uses the helper stored by getImageLayoutHelper, so that method must
 * have run before the first bind.
 */
package com.braberel.android.ui.view_holders.card_view;

import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.braberel.android.R;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.Friend;
import com.braberel.android.ui.CardAdapterObjectContainer;
import com.braberel.android.ui.ClusterActionHelper;
import com.braberel.android.util.database_query.FriendDBUtil;

public class ReceivedCardViewHolder extends BaseClusterViewHolder implements SelectableImageLayoutHelper.UpdateTextCallback {
    private Friend mCurrentFriend;
    private SelectableImageLayoutHelper mSelectableImageLayoutHelper;
    private final TextView mSharedTextView;

    public ReceivedCardViewHolder(View itemView, CardAdapterObjectContainer cardAdapterObjectContainer) {
        super(itemView, cardAdapterObjectContainer);
        mSharedTextView = (TextView) itemView.findViewById(R.id.text_view_contact_shared);

        setupView(itemView);
    }

    @Override
    ImageLayoutHelper getImageLayoutHelper() {
        // The helper is kept in a field with its concrete type because bindView needs
        // setSelectable. Passing this makes the holder the helper's text callback.
        mSelectableImageLayoutHelper = new SelectableImageLayoutHelper(itemView, mCardAdapterObjectContainer, this);
        return mSelectableImageLayoutHelper;
    }

    private void setupView(final View itemView) {
        final View acceptButton = itemView.findViewById(R.id.card_footer_positive_button);
        final View declineButton = itemView.findViewById(R.id.card_footer_negative_button);
        final View selectActionButton = itemView.findViewById(R.id.select_action_layout);
        // All three buttons go to onClick below, which dispatches on view id.
        acceptButton.setOnClickListener(this);
        declineButton.setOnClickListener(this);
        selectActionButton.setOnClickListener(this);

        ((TextView) itemView.findViewById(R.id.card_footer_positive_text_view)).setText(R.string.card_button_save);
    }

    public Friend getCurrentFriend() {
        return mCurrentFriend;
    }

    @Override
    public void bindView(Cluster card) {
        super.bindView(card);
        // The result may be null, and setupSharedTextView then shows a placeholder instead of a
        // name.
        mCurrentFriend = FriendDBUtil.getFriendFromContactKey(card.getContactKey(), mCardAdapterObjectContainer.getContentResolver());
        setupSharedTextView(mCurrentFriend);

        // This can set selectability to true only for clusters that have more than one image.
        //  Since we already know the media associated with current cluster, and we have a handle
        //  to a cluster and a contact key, just verify media is > 1 here and set selectable.
        boolean selectable = getMediaForCurrentCluster().size() > 1;
        // With one image, selectable is false, which hides the select toggle and resets the views
        // to the non-selecting layout.
        mSelectableImageLayoutHelper.setSelectable(selectable);
    }

    private void setupSharedTextView(Friend friend) {
        // The placeholder shown when no friend was found.
        String name = "…";
        if (friend != null) {
            name = friend.getFullName();
        }
        String sharedText = mSharedTextView.getResources().getString(R.string.card_received_shared_header, name);

        // SPANNABLE buffer type makes getText return a Spannable, which the cast on the next line
        // depends on.
        mSharedTextView.setText(sharedText, TextView.BufferType.SPANNABLE);
        final Spannable spannable = (Spannable) mSharedTextView.getText();
        final StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        // Bolds characters 0 to name.length(), so the header string must start with the name
        // argument. For example, "Ann" bolds the first three characters.
        spannable.setSpan(boldSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.card_footer_positive_button:
            // The select-action text shown in selection mode saves, just like the positive button;
            // unknown ids are ignored.
            case R.id.select_action_layout:
                super.onDismissPositive(ClusterActionHelper.ACTION_TYPE_TAP);
                break;
            case R.id.card_footer_negative_button:
                super.onDismissNegative(ClusterActionHelper.ACTION_TYPE_TAP);
                break;
        }
    }

    @Override
    public void updatePositiveActionTextView(TextView textView, int number) {
        final int color;
        final String text;
        // Zero selected gives gray text and a dedicated string. Otherwise the text is blue, and
        // number is passed both as the plural quantity and as the format argument, so 3 picks the
        // plural form and inserts "3".
        if (number == 0) {
            color = itemView.getResources().getColor(R.color.pool_gray_card_text);
            text = itemView.getResources().getString(R.string.card_select_action_text_save_zero);
        } else {
            color = itemView.getResources().getColor(R.color.pool_blue);
            text = itemView.getResources().getQuantityString(R.plurals.card_select_action_text_save, number, number);
        }
        textView.setText(text);
        textView.setTextColor(color);

        // A fresh bitmap is decoded on each call, and the MULTIPLY filter tints the save icon with
        // the same colour as the text.
        Drawable drawable = new BitmapDrawable(itemView.getResources(), BitmapFactory.decodeResource(itemView.getResources(), R.drawable.save));
        drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        // The padding is a raw 15 pixels between the icon and the text.
        textView.setCompoundDrawablePadding(15);
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }
}
