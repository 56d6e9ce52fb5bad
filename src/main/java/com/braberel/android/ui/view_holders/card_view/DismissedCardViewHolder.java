/*
 * Shows a dismissed cluster with the same card layout: the positive footer button becomes restore,
 * the negative button and selection area are hidden, and images come from the plain,
 * non-selectable layout helper. Tapping restore sends a positive dismissal for the current card.
 */
package com.braberel.android.ui.view_holders.card_view;

import android.view.View;
import android.widget.TextView;

import com.braberel.android.R;
import com.braberel.android.ui.CardAdapterObjectContainer;
import com.braberel.android.ui.ClusterActionHelper;

public class DismissedCardViewHolder extends BaseClusterViewHolder implements View.OnClickListener {
    public DismissedCardViewHolder(View v, CardAdapterObjectContainer eventAdapterObjectContainer) {
        super(v, eventAdapterObjectContainer);
        setupView(v);
    }

    private void setupView(View v) {
        ((TextView) v.findViewById(R.id.card_footer_positive_text_view)).setText(R.string.card_button_restore);
        // INVISIBLE keeps the button's space so the footer layout does not shift.
        v.findViewById(R.id.card_footer_negative_button).setVisibility(View.INVISIBLE);
        v.findViewById(R.id.select_layout).setVisibility(View.GONE);

        View positiveButton = v.findViewById(R.id.card_footer_positive_button);

        positiveButton.setOnClickListener(this);
    }

    @Override
    ImageLayoutHelper getImageLayoutHelper() {
        // The base helper binds with selection turned off.
        return new ImageLayoutHelper(itemView, mCardAdapterObjectContainer);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.card_footer_positive_button:
                super.onDismissPositive(ClusterActionHelper.ACTION_TYPE_TAP);
                break;
        }
    }
}
