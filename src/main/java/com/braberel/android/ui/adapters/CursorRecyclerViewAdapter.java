package com.braberel.android.ui.adapters;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.FilterQueryProvider;

/**
 * RecyclerView adapter over a Cursor, in the manner of android.widget.CursorAdapter. An optional
 * AbstractExtraDataHandler adds rows that are not in the cursor (such as the invite friends card).
 * Positions given to this class are adapter positions; moveCursorToPosition maps them to cursor
 * rows through the handler.
 */
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Cursor mCursor;
    private FilterQueryProvider mFilterQueryProvider;
    private AbstractExtraDataHandler<VH> mExtraDataHandler;

    /**
     * Registered on the current cursor; its changes reach onContentChanged on the main thread.
     */
    private final ContentObserver mChangeObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    };

    /**
     * The cursor may be null.
     */
    public CursorRecyclerViewAdapter(Cursor cursor) {
        swapCursor(cursor);
    }

    public abstract void onBindViewHolderCursor(VH holder, Cursor cursor);

    /**
     * View type of a cursor row, given by its adapter position. Rows of the extra data handler get
     * their type from the handler instead.
     */
    public int getViewType(int position) {
        return 0;
    }

    /**
     * Called when the content behind the current cursor changes. Does nothing by default.
     */
    protected void onContentChanged() {
    }

    public Cursor getCursor() {
        return mCursor;
    }

    public void setExtraDataInterface(AbstractExtraDataHandler<VH> extraDataHandler) {
        mExtraDataHandler = extraDataHandler;
        if (extraDataHandler != null) {
            extraDataHandler.adapter = this;
        }
        notifyDataSetChanged();
    }

    /**
     * Moves the cursor to the row shown at this adapter position. False when there is no cursor
     * or the position is not a cursor row.
     */
    public boolean moveCursorToPosition(int position) {
        if (mCursor == null) {
            return false;
        }
        if (mExtraDataHandler != null) {
            if (!mExtraDataHandler.isPositionForCursor(position)) {
                return false;
            }
            position = mExtraDataHandler.adjustPositionForCursor(position);
        }
        return mCursor.moveToPosition(position);
    }

    @Override
    public int getItemCount() {
        int count = mCursor == null ? 0 : mCursor.getCount();
        if (mExtraDataHandler != null) {
            count += mExtraDataHandler.getNumberOfExtras();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (mExtraDataHandler != null && !mExtraDataHandler.isPositionForCursor(position)) {
            return mExtraDataHandler.getItemViewType(position);
        }
        return getViewType(position);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (mExtraDataHandler != null && !mExtraDataHandler.isPositionForCursor(position)) {
            mExtraDataHandler.bindExtraData(holder, position);
        } else if (moveCursorToPosition(position)) {
            onBindViewHolderCursor(holder, mCursor);
        } else {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
    }

    /**
     * Replaces the cursor and closes the old one.
     */
    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    /**
     * Replaces the cursor without closing the old one, which is returned (null when unchanged).
     */
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == mCursor) {
            return null;
        }
        Cursor oldCursor = mCursor;
        if (oldCursor != null && !oldCursor.isClosed()) {
            oldCursor.unregisterContentObserver(mChangeObserver);
        }
        mCursor = newCursor;
        if (newCursor != null) {
            newCursor.registerContentObserver(mChangeObserver);
        }
        notifyDataSetChanged();
        return oldCursor;
    }

    public void setFilterQueryProvider(FilterQueryProvider filterQueryProvider) {
        mFilterQueryProvider = filterQueryProvider;
    }

    /**
     * Runs the filter query provider's query, or returns the current cursor when there is none.
     */
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        if (mFilterQueryProvider != null) {
            return mFilterQueryProvider.runQuery(constraint);
        }
        return mCursor;
    }

    /**
     * Supplies rows that are not in the cursor and maps adapter positions to cursor rows.
     */
    public static abstract class AbstractExtraDataHandler<VH extends RecyclerView.ViewHolder> {

        /**
         * Set by setExtraDataInterface, so the handler can notify the adapter of its rows.
         */
        protected CursorRecyclerViewAdapter<VH> adapter;

        public abstract int getItemViewType(int position);

        public abstract boolean isPositionForCursor(int position);

        public abstract int adjustPositionForCursor(int position);

        public abstract void bindExtraData(VH holder, int position);

        public abstract int getNumberOfExtras();
    }
}
