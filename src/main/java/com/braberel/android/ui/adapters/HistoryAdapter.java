/*
 * Turns each row of a transaction cursor into one of three history cards: a created card for
 * outgoing shares, a received card for incoming shares, or a dismissed card for incoming shares
 * marked dismissed. For each position, getViewType reads that row as a Transaction and classifies
 * it with getViewTypeForTransaction, and onCreateViewHolder inflates the matching layout. Binding
 * rebuilds the Transaction from the cursor and hands it to the holder. Each holder gets the object
 * container when it is created, so a container set later through setObjectContainer only reaches
 * holders created afterwards.
 */
package com.braberel.android.ui.adapters;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braberel.android.R;
import com.braberel.android.database.account.ShareDirection;
import com.braberel.android.database.account.Transaction;
import com.braberel.android.ui.HistoryAdapterObjectContainer;
import com.braberel.android.ui.view_holders.activity_view.ActivityCreatedCardViewHolder;
import com.braberel.android.ui.view_holders.activity_view.ActivityImageViewHolder;
import com.braberel.android.ui.view_holders.activity_view.ActivityReceivedCardViewHolder;
import com.braberel.android.ui.view_holders.activity_view.ActivityReceivedDismissedViewHolder;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends CursorRecyclerViewAdapter<ActivityImageViewHolder> {


    //By Convention default 0 for outgoing transactions
    private static final int VIEW_TYPE_OUTGOING = 0;
    /**
     * View type ids returned by getViewTypeForTransaction and switched on in onCreateViewHolder,
     * so the three values must stay distinct.
     */
    private static final int VIEW_TYPE_INCOMING = 1;
    private static final int VIEW_TYPE_INCOMING_DISMISSED = 2;
    private final List<ActivityImageViewHolder> mViewHolders;
    private HistoryAdapterObjectContainer mObjectContainer;


    public HistoryAdapter(Cursor cursor, HistoryAdapterObjectContainer objectContainer) {
        super(cursor);
        mObjectContainer = objectContainer;
        mViewHolders = new ArrayList<>();
    }

    public void setObjectContainer(HistoryAdapterObjectContainer objectContainer) {
        mObjectContainer = objectContainer;
    }

    @Override
    public ActivityImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ActivityImageViewHolder cardViewHolder = null;
        View sharedView;
        // A view type other than the three constants matches no case, and null is returned.
        switch (viewType) {
            case VIEW_TYPE_INCOMING_DISMISSED:
                sharedView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.history_dismissed_card_view, parent, false);
                cardViewHolder = new ActivityReceivedDismissedViewHolder(sharedView, mObjectContainer);
                break;
            case VIEW_TYPE_INCOMING:
                sharedView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.history_received_card_view, parent, false);
                cardViewHolder = new ActivityReceivedCardViewHolder(sharedView, mObjectContainer);
                break;
            case VIEW_TYPE_OUTGOING:
                sharedView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.history_created_card_view, parent, false);
                cardViewHolder = new ActivityCreatedCardViewHolder(sharedView, mObjectContainer);
                break;
        }

        if (cardViewHolder != null && !mViewHolders.contains(cardViewHolder)) {
            mViewHolders.add(cardViewHolder);
        }
        return cardViewHolder;
    }

    @Override
    public void onBindViewHolderCursor(ActivityImageViewHolder holder, Cursor cursor) {
        if (!mViewHolders.contains(holder)) {
            mViewHolders.add(holder);
        }
        Transaction transaction = new Transaction(cursor);
        holder.bindView(transaction);
    }

    @Override
    public void onViewRecycled(ActivityImageViewHolder holder) {
        // The base class does its recycling first, and then the holder runs its own onRecycle
        // cleanup.
        super.onViewRecycled(holder);
        holder.onRecycle();
    }

    @Override
    public int getViewType(int position) {
        Cursor cursor = getCursor();
        // Moves the adapter's cursor to the requested row so the Transaction is built from that
        // row; code that reads the cursor afterward sees this position.
        cursor.moveToPosition(position);

        Transaction transaction = new Transaction(cursor);
        return getViewTypeForTransaction(transaction);
    }

    public static int getViewTypeForTransaction(Transaction transaction) {
        // Outgoing is the default, so a direction that is neither INCOMING nor OUTGOING also maps
        // to the created card. For example, an incoming transaction with isDismissed() true gives
        // 2, an incoming one not dismissed gives 1, and an outgoing one gives 0.
        int viewType = VIEW_TYPE_OUTGOING;
        ShareDirection shareDirection = transaction.getShareDirection();
        if (shareDirection.equals(ShareDirection.INCOMING)) {
            if (transaction.isDismissed()) {
                viewType = VIEW_TYPE_INCOMING_DISMISSED;
            } else {
                viewType = VIEW_TYPE_INCOMING;
            }
        } else if (shareDirection.equals(ShareDirection.OUTGOING)) {
            viewType = VIEW_TYPE_OUTGOING;
        }
        return viewType;
    }
}
