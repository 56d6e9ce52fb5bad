/*
 * Adds a selection mode to the image grid layout. A select/cancel toggle flips the grid adapter's
 * mode; while selecting, the footer buttons are hidden and a count text is shown instead, filled
 * in by the callback. The helper keeps no mode of its own: it reads the adapter's mode on bind and
 * on each toggle, and listens to the adapter for mode and count changes. setSelectable can hide
 * the toggle altogether and force the non-selecting layout.
 */
package com.braberel.android.ui.view_holders.card_view;

import android.view.View;
import android.widget.TextView;

import com.braberel.android.R;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.ui.CardAdapterObjectContainer;
import com.braberel.android.ui.adapters.ImageGridAdapter;

public class SelectableImageLayoutHelper extends ImageLayoutHelper implements ImageGridAdapter.SelectionListener, View.OnClickListener {
    private final AppLogger logger = new AppLogger(getClass().getSimpleName());

    private Cluster cluster;

    private final UpdateTextCallback mUpdateTextCallback;
    private final TextView mSelectTextView;
    private final View mButtonView;
    private final TextView mSelectActionTextView;
    private final View mSelectLayout;

    /**
     * Package-private; the helper handles clicks on the select toggle itself.
     */
    SelectableImageLayoutHelper(View itemView, CardAdapterObjectContainer cardAdapterObjectContainer,
                                UpdateTextCallback updateTextCallback) {
        super(itemView, cardAdapterObjectContainer);

        mUpdateTextCallback = updateTextCallback;

        mSelectTextView = (TextView) itemView.findViewById(R.id.select_text);
        mButtonView = itemView.findViewById(R.id.button_action_layout);
        mSelectActionTextView = (TextView) itemView.findViewById(R.id.select_action_text_view);
        mSelectLayout = itemView.findViewById(R.id.select_layout);

        mSelectLayout.setOnClickListener(this);
    }

    @Override
    public void bindView(Cluster cluster) {
        super.bindView(cluster);
        this.cluster = cluster;
        // Re-registering on each bind makes the adapter report to this helper. Unlike
        // setSelectable, this path does not check the adapter for null.
        mImageGridAdapter.setSelectionListener(this);
        // we can't assume that we start out of selection mode; the adapter may have state info
        // that is much more up to date than we are of the previous selection mode.
        updateViewForSelectionMode(mImageGridAdapter.isInSelectionMode());
    }

    public void setSelectable(boolean selectable) {
        // The adapter is null-checked here, but the visibility changes below run either way.
        if (mImageGridAdapter != null) {
            mImageGridAdapter.setSelectable(selectable);
        }

        if (!selectable) {
            // Only the views are reset here; the adapter learned the new selectable state through
            // setSelectable above.
            updateViewForSelectionMode(false);
            mSelectLayout.setVisibility(View.GONE);
        } else {
            mSelectLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setSelectionMode(boolean inSelectionMode) {
        // update the UI first before notifying the adapter
        updateViewForSelectionMode(inSelectionMode);
        if (mImageGridAdapter != null) {
            // Views are updated first, then the adapter is told; the second argument is passed as
            // null.
            mImageGridAdapter.onSelectionModeChange(inSelectionMode, null);
        }
    }

    private void updateViewForSelectionMode(boolean inSelectionMode) {
        if (inSelectionMode) {
            // INVISIBLE keeps the button row's space so the card height does not change, while
            // GONE removes the count text entirely.
            mButtonView.setVisibility(View.INVISIBLE);
            mSelectActionTextView.setVisibility(View.VISIBLE);
            mSelectTextView.setText(R.string.card_select_button_cancel);
        } else {
            mButtonView.setVisibility(View.VISIBLE);
            mSelectActionTextView.setVisibility(View.GONE);
            mSelectTextView.setText(R.string.card_select_button_select);
        }

        // The count text is refreshed only when entering selection mode, and only if both the
        // callback and the adapter exist.
        if (inSelectionMode && (mUpdateTextCallback != null) && (mImageGridAdapter != null)) {
            mUpdateTextCallback.updatePositiveActionTextView(mSelectActionTextView, mImageGridAdapter.getNumberSelected());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_layout:
                // The current mode is read from the adapter each time, and the toggle sets its
                // opposite.
                boolean isSelected = mImageGridAdapter.isInSelectionMode();
                setSelectionMode(!isSelected);
                break;
        }
    }

    @Override
    public void onSelectionModeChange(boolean inSelectionMode) {
        updateViewForSelectionMode(inSelectionMode);
    }

    @Override
    public void onSelect(int numberSelected) {
        if (mUpdateTextCallback != null) {
            mUpdateTextCallback.updatePositiveActionTextView(mSelectActionTextView, numberSelected);
        }
    }

    /**
     * Implementors set the text, colour and leading drawable of the given view for the selected
     * count.
     */
    interface UpdateTextCallback {
        // in this case, the implementor needs to add the drawable
        void updatePositiveActionTextView(TextView textView, int number);
    }
}
