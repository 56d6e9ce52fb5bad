/*
 * Pages through a list of Media as detail fragments, each sized by the width the
 * VariableGridRowManager gives for its position. swapData replaces the list and refreshes the
 * pager, and getCount keeps the row manager's count in step with that list. A map from position to
 * fragment is filled when pages are created or instantiated and cleared when they are destroyed.
 * As a result, getFragment returns the fragment currently held for a position, or null.
 */
package com.braberel.android.ui.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.braberel.android.database.account.Media;
import com.braberel.android.ui.fragment.LocalImageDetailFragment;
import com.braberel.android.ui.layout_manager.VariableGridRowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagesFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private List<Media> mCardImages;
    private final Map<Integer, Fragment> mFragmentMap;
    private VariableGridRowManager mVariableGridRowManager;

    public ImagesFragmentStatePagerAdapter(FragmentManager fm, VariableGridRowManager variableGridRowManager) {
        super(fm);
        mFragmentMap = new HashMap<>();
        mVariableGridRowManager = variableGridRowManager;
    }

    @Override
    public Fragment getItem(int position) {
        Media pageImage = mCardImages.get(position);
        int imageSize = mVariableGridRowManager.getWidthOfItemPosition(position);
        Fragment fragment = LocalImageDetailFragment.newInstance(pageImage, imageSize);
        if(fragment != null) {
            mFragmentMap.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Every page is a LocalImageDetailFragment, so its pending work is cancelled before the
        // base class removes it.
        LocalImageDetailFragment fragment = (LocalImageDetailFragment)object;
        fragment.cancelWork();
        mFragmentMap.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class can return a fragment restored from saved state without calling getItem,
        // so the map is also filled here.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragmentMap.put(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        int count = 0;
        if(mCardImages != null) {
            count = mCardImages.size();
        }
        // With no list yet, the count is zero, so the pager does not ask getItem for a page of a
        // missing list.
        mVariableGridRowManager.setCount(count);
        return count;
    }

    public void swapData(List<Media> pageImages) {
        mCardImages = pageImages;
        notifyDataSetChanged();
    }

    public Fragment getFragment(int position) {
        return mFragmentMap.get(position);
    }
}
