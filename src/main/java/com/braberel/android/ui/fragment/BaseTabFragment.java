/*
 * Provides the shared base for tab fragments that show a cursor-backed card list. A subclass
 * supplies the adapter, which is created once the activity exists. Each finished load swaps the
 * new cursor into that adapter, and a loader reset swaps in null. When the host is a
 * CardViewActivity, the fragment also takes that activity's scroll listener so subclasses can
 * report when the top of the list is shown.
 */
package com.braberel.android.ui.fragment;

import android.app.Activity;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.braberel.android.database.account.AccountCursorLoader;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.ui.FragmentNotificationInterface;
import com.braberel.android.ui.activity.CardViewActivity;
import com.braberel.android.ui.adapters.CursorRecyclerViewAdapter;

public abstract class BaseTabFragment<Adapter extends CursorRecyclerViewAdapter>
        extends DebugFragment
        implements FragmentNotificationInterface, AccountCursorLoader.LoaderListener {

    public interface ViewScrollListener {
        void onTopViewed(BaseTabFragment fragment);
    }

    protected final AppLogger logger = new AppLogger(getClass().getSimpleName());
    protected Adapter mCursorAdapter;
    /**
     * Stays null unless the host activity is a CardViewActivity, so callers must check it before
     * use.
     */
    protected ViewScrollListener mViewScrollListener;

    protected abstract Adapter createCardAdapter();

    public abstract void scrollToId(long id);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter exists only from here on, so a load finishing before onActivityCreated would
        // find mCursorAdapter null.
        mCursorAdapter = createCardAdapter();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof CardViewActivity) {
            mViewScrollListener = ((CardViewActivity) activity).getViewScrollListener();
        }
    }

    //Loader
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        logger.verbose("!@ onLoadFinished [count: "+ data.getCount() + "][hash: " + BaseTabFragment.this.getClass().hashCode() + "]");
        mCursorAdapter.swapCursor(data);
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        // Passing null empties the adapter when the loader's data is no longer available.
        mCursorAdapter.swapCursor(null);
    }

}
