/*
 * Holds one header row of a RecyclerView and shows the string passed to bindView in its
 * header_text view, which it looks up once when the holder is created.
 */
package com.braberel.android.ui.view_holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.braberel.android.R;

/**
 * Header for contacts screen.
 */
public class AlphabeticalHeaderViewHolder extends RecyclerView.ViewHolder {

    private final TextView mHeaderText;

    public AlphabeticalHeaderViewHolder(View itemView) {
        super(itemView);
        mHeaderText = (TextView) itemView.findViewById(R.id.header_text);
    }
    public void bindView(String headerText) {
        mHeaderText.setText(headerText);
    }
}
