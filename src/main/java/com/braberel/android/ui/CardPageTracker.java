/*
 * Keeps an image list, its pager adapter, a ViewPager and a page position; loadImages swaps the
 * list into the adapter, then moves the pager to the stored page. Until setFirstPositionOnLoad
 * supplies the pager, loadImages only swaps data. setCurrentPosition updates the page that a later
 * reload returns to.
 */
package com.braberel.android.ui;

import android.support.v4.view.ViewPager;

import com.braberel.android.database.account.Media;
import com.braberel.android.ui.adapters.ImagesFragmentStatePagerAdapter;

import java.util.List;

public class CardPageTracker
{
    private final List<Media> mCardImages;
    private final ImagesFragmentStatePagerAdapter mAdapter;

    private int mCurrentPosition;
    private ViewPager mViewPager;

    public CardPageTracker(List<Media> cardImages, ImagesFragmentStatePagerAdapter adapter)
    {
        mAdapter = adapter;
        mCardImages = cardImages;
    }

    public void setFirstPositionOnLoad(ViewPager viewPager, int initialPosition)
    {
        mViewPager = viewPager;
        mCurrentPosition = initialPosition;
    }

    public void setCurrentPosition(int currentPosition)
    {
        mCurrentPosition = currentPosition;
    }

    public void loadImages()
    {
        mAdapter.swapData(mCardImages);

        if (mViewPager != null) {
            mViewPager.setCurrentItem(mCurrentPosition);
        }
    }
}
