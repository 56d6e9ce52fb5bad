/*
 * Shows a progress view while card additions or uploads run and reports failed transactions,
 * acting as a listener for two broadcast receivers. Start events raise a counter and finish events
 * lower it; the view is shown on the step from 0 to 1 and hidden whenever the count is back at 0,
 * so overlapping operations keep it visible until the last one ends. A failure also counts as a
 * finish and shows a send or save failure message, chosen by share direction, whose click retries
 * the transaction.
 */
package com.braberel.android.ui;

import android.content.Context;
import android.view.View;

import com.braberel.android.broadcast_receivers.AddCardsBroadcastReceiver;
import com.braberel.android.broadcast_receivers.ShareStatusBroadcastReceiver;
import com.braberel.android.database.account.ShareDirection;
import com.braberel.android.database.account.Transaction;
import com.braberel.android.services.intent_service.DownloadIntentService;
import com.braberel.android.services.intent_service.UploadIntentService;
import com.braberel.android.util.InAppNotificationUtil;

public class CardViewLoadingHelper implements AddCardsBroadcastReceiver.Listener, ShareStatusBroadcastReceiver.FailedToShareListener {

    // Number of running operations; the progress bar is shown while it is above zero
    int numberInProgress;
    private View progressBar;
    private View contentView;
    private Context context;

    public CardViewLoadingHelper(Context context, View loading, View content){
        this.context = context;
        this.progressBar = loading;
        this.contentView = content;

        numberInProgress = 0;
    }

    private void addLoadingItem(){
        if(numberInProgress == 0)
            showView(progressBar);

        numberInProgress += 1;
    }

    /**
     * The floor at zero absorbs unmatched finish events: a finish at 0 leaves the count at 0 and
     * simply hides the view again. For example, two starts give 2, one finish gives 1 and the view
     * stays, and the second finish gives 0 and hides it.
     */
    private void removeLoadingItem(){
        if(numberInProgress > 0)
            numberInProgress -= 1;

        if(numberInProgress == 0)
            hideView(progressBar);
    }

    private void showView(View view){ if(view != null) view.setVisibility(View.VISIBLE); }

    /**
     * INVISIBLE, not GONE, so the hidden view still keeps its place in the layout.
     */
    private void hideView(View view){ if(view != null) view.setVisibility(View.INVISIBLE); }


    @Override
    public void onAddCardsStarted() {
        addLoadingItem();
    }

    @Override
    public void onAddCardsFinished() {
        removeLoadingItem();
    }

    @Override
    public void transactionFailed(Transaction transaction) {
        removeLoadingItem();
        TryAgainSendingCardListener tryAgainSendingCardListener = new TryAgainSendingCardListener(transaction);

        // Directions other than OUTGOING and INCOMING show no message, though the count was still
        // lowered.
        if(transaction.getShareDirection().equals(ShareDirection.OUTGOING)){
            InAppNotificationUtil.showSendFailure(contentView, tryAgainSendingCardListener);

        }else if(transaction.getShareDirection().equals(ShareDirection.INCOMING)){
            InAppNotificationUtil.showSaveFailure(contentView, tryAgainSendingCardListener);
        }
    }

    @Override
    public void uploadStarted() {
        addLoadingItem();
    }

    @Override
    public void uploadFinished() {
        removeLoadingItem();
    }

    private class TryAgainSendingCardListener implements View.OnClickListener
    {
        private final Transaction transaction;

        public TryAgainSendingCardListener(Transaction transaction)
        {
            this.transaction = transaction;
        }

        @Override
        public void onClick(View v) {
            if (transaction.getShareDirection().equals(ShareDirection.OUTGOING))
            {
                UploadIntentService.startActionRetryTransaction(CardViewLoadingHelper.this.context, transaction);
            }
            else if (transaction.getShareDirection().equals(ShareDirection.INCOMING))
            {
                DownloadIntentService.startActionRetryTransaction(CardViewLoadingHelper.this.context, transaction);
            }
        }
    }
}
