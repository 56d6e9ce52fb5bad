/*
 * Static helpers that look up one transaction row through a ContentResolver at
 * AccountProvider.URI_TRANSACTIONS. Each returns a Transaction built from the first matching row,
 * or null when there is no cursor or no row. The cursor is passed to CursorUtil.closeCursor before
 * returning.
 */
package com.braberel.android.util.database_query;

import android.content.ContentResolver;
import android.database.Cursor;

import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.ShareDirection;
import com.braberel.android.database.account.ShareType;
import com.braberel.android.database.account.Transaction;
import com.braberel.android.util.CursorUtil;

public class TransactionDBUtil {

	/**
	 * Matches the _id column, so at most one row is expected.
	 */
	public static Transaction getTransactionFromId(long transactionId, ContentResolver resolver) {
		String where = "_id = ?";
		String[] args = new String[]{String.valueOf(transactionId)};
		Cursor c = resolver.query(AccountProvider.URI_TRANSACTIONS, null, where, args, null);
		Transaction transaction = null;
		if(c != null && c.moveToFirst()) {
			transaction = new Transaction(c);
		}
		CursorUtil.closeCursor(c);
		return transaction;
	}

	public static Transaction findDismissedIncomingPendingTransactionForClusterId(long clusterId, ContentResolver resolver) {
		String where = "cluster_id = ? AND "
				+ "share_direction = ? AND "
				+ "share_type = ? AND "
				+ "dismissed = ?";
		// The enum values are bound by name as text, so ShareDirection.INCOMING binds "INCOMING"
		// and ShareType.PENDING binds "PENDING". The columns only match if they store those names.
		// dismissed must equal 1.
		String[] args = new String[]{String.valueOf(clusterId), ShareDirection.INCOMING.name(),
				ShareType.PENDING.name(),
				"1"};
		Cursor c = resolver.query(AccountProvider.URI_TRANSACTIONS, null, where, args, null);
		
		Transaction transaction = null;
		
		if(c != null && c.moveToFirst()) {
			transaction = new Transaction(c);
		}
		
		CursorUtil.closeCursor(c);
		
		return transaction;
	}

}
