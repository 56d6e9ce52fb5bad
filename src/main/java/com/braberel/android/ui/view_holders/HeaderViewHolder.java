/*
 * Shows one of the contact screen's section headers, picking the title string by comparing the
 * header type with the adapter's four header constants.
 */
package com.braberel.android.ui.view_holders;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braberel.android.R;
import com.braberel.android.ui.adapters.ChooseContactsAdapter;

/**
 * Header for contacts screen.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {

    private final View mItemView;
    private final ImageView mHeaderImageView;
    private final TextView mHeaderText;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        mItemView = itemView;
        mHeaderText = (TextView) itemView.findViewById(R.id.header_text);
        mHeaderImageView = (ImageView) itemView.findViewById(R.id.header_image_view);
    }
    /**
     * A header type that matches none of the four constants hides the image but leaves whatever
     * text the view held before.
     */
    public void bindView(int headerType) {
        // The image is hidden first because a recycled holder may have shown it for a suggested
        // header; only that type turns it back on.
        mHeaderImageView.setVisibility(View.GONE);
        // Strings are resolved through the item view's resources, so they follow that view's
        // context.
        Resources resources = mItemView.getResources();
        // Header types: 0 suggested friends, 1 pool friends, 2 favorites, 3 friends.
        if(headerType == ChooseContactsAdapter.SUGGESTED_HEADER) {
            mHeaderImageView.setVisibility(View.VISIBLE);
            mHeaderText.setText(resources.getString(R.string.header_suggested_friends));
        } else if(headerType == ChooseContactsAdapter.POOL_HEADER) {
            mHeaderText.setText(resources.getString(R.string.header_pool_friends));
        } else if(headerType == ChooseContactsAdapter.FAVORITE_HEADER) {
            mHeaderText.setText(resources.getString(R.string.header_favorites));
        } else if(headerType == ChooseContactsAdapter.CONTACT_HEADER) {
            mHeaderText.setText(resources.getString(R.string.header_friends));
        }
    }
}
