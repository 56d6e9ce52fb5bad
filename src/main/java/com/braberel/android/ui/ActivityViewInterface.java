/*
 * Declares three callbacks that each receive a Transaction: a view click, a save click that also
 * carries a Media list and a Friend, and a retry.
 */
package com.braberel.android.ui;

import com.braberel.android.database.account.Friend;
import com.braberel.android.database.account.Media;
import com.braberel.android.database.account.Transaction;

import java.util.List;

public interface ActivityViewInterface
{
	public void onViewClicked(Transaction transaction);

    public void onSaveClicked(Transaction transaction, List<Media> mediaList, Friend friend);

	public void onRetry(Transaction transaction);
}
