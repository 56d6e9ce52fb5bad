package com.braberel.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braberel.android.R;
import com.braberel.android.database.account.AccountCursorLoader;
import com.braberel.android.database.account.Cluster;
import com.braberel.android.database.account.Transaction;

/**
 * Full-screen card of the cluster behind an Activity tab item. The card is swiped and tapped as
 * in the card tabs.
 */
public class SingleCardFragment extends AbstractCardInteractionFragment {

    private static final String EXTRA_PARCELABLE_TRANSACTION = "extra_parcelable_transaction";

    private Transaction mTransaction;

    public static SingleCardFragment newInstance(Transaction transaction) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_PARCELABLE_TRANSACTION, transaction);
        SingleCardFragment fragment = new SingleCardFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTransaction = getArguments().getParcelable(EXTRA_PARCELABLE_TRANSACTION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        AccountCursorLoader accountCursorLoader = new AccountCursorLoader(getActivity(), this);
        getLoaderManager().restartLoader(AccountCursorLoader.QUERY_CLUSTER_BY_ID,
                AccountCursorLoader.getBundleForClusterId(mTransaction.getClusterId()), accountCursorLoader);

        return view;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_single_card;
    }

    @Override
    protected boolean abstractDoesClusterBelong(Cluster cluster) {
        return cluster.getId() == mTransaction.getClusterId();
    }
}
