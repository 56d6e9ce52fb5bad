/*
 * Fills a card's header from its cluster: title and subtitle, with null shown as empty text, and a
 * two-line date badge. The top line is the abbreviated month in upper case. The bottom line is the
 * day of the month when the card's year matches the current year, otherwise the card's year.
 */
package com.braberel.android.ui.view_holders.card_view;

import android.view.View;
import android.widget.TextView;

import com.braberel.android.R;
import com.braberel.android.database.account.Cluster;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HeaderHelper implements HelperInterface {
    private final TextView mTitleView, mSubtitleView, mDateTopTextView, mDateBottomTextView;

    HeaderHelper(View view) {
        mTitleView = (TextView) view.findViewById(R.id.title);
        mSubtitleView = (TextView) view.findViewById(R.id.subtitle);
        mDateTopTextView = (TextView) view.findViewById(R.id.text_view_card_date_top);
        mDateBottomTextView = (TextView) view.findViewById(R.id.text_view_card_date_bottom);
    }

    @Override
    public void bindView(Cluster card) {
        setupTitles(card.getTitle(), card.getSubtitle());
        setupDate(card.getAverageDate());
    }

    /**
     * The header holds no cursors or adapters, so there is nothing to release.
     */
    @Override
    public void recycle() {

    }

    private void setupTitles(String title, String subtitle) {
        title = (title == null) ? "" : title;
        subtitle = (subtitle == null) ? "" : subtitle;

        mTitleView.setText(title);
        mSubtitleView.setText(subtitle);
    }

    /**
     * lData is read as epoch milliseconds. Formatting uses the default locale and time zone, so a
     * card near midnight on New Year's Eve can show a different year in another time zone.
     * Example: a card from an earlier year shows its month and that year; one from this year shows
     * its month and, say, 7.
     */
    private void setupDate(long lData) {
        Date cardDate = new Date(lData);
        Date todaysDate = new Date(); // defaults to the current date
        String cardDateYear = new SimpleDateFormat("y").format(cardDate);
        String todaysDateYear = new SimpleDateFormat("y").format(todaysDate);

        mDateTopTextView.setText(new SimpleDateFormat("MMM").format(cardDate).toUpperCase());

        if (cardDateYear.equals(todaysDateYear)) {
            mDateBottomTextView.setText(new SimpleDateFormat("d").format(cardDate));
        } else {
            mDateBottomTextView.setText(cardDateYear);
        }
    }

}
