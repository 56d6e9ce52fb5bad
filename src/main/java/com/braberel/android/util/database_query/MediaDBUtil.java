/*
 * Static helpers that look up media rows through a ContentResolver at the plain media URI and the
 * transaction media URI. Single-id lookups return the first matching row, or null when there is no
 * cursor or no row. List lookups either hand the cursor to a listFromCursor helper or walk it by
 * hand. Every path passes the cursor to CursorUtil.closeCursor before returning.
 */
package com.braberel.android.util.database_query;

import android.content.ContentResolver;
import android.database.Cursor;

import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.Media;
import com.braberel.android.database.account.TransactionMedia;
import com.braberel.android.util.CursorUtil;

import java.util.ArrayList;
import java.util.List;

public class MediaDBUtil {

	/**
	 * Matches on the _id column of the media table and builds a Media from the first row.
	 */
	public static Media getMediaFromId(long mediaId, final ContentResolver resolver) {
		String where = "_id = ?";
		String[] args = new String[]{String.valueOf(mediaId)};
		Cursor c = resolver.query(AccountProvider.URI_MEDIA, null, where, args, null);
		Media media = null;
		if(c != null && c.moveToFirst()) {
			media = new Media(c);
		}
		CursorUtil.closeCursor(c);
		return media;
	}

	/**
	 * Same _id lookup, but against the transaction media table, and it builds a TransactionMedia.
	 */
	public static TransactionMedia getTransactionMediaFromId(long mediaId, ContentResolver resolver) {
		String where = "_id = ?";
		String[] args = new String[]{String.valueOf(mediaId)};
		Cursor c = resolver.query(AccountProvider.URI_TRANSACTION_MEDIA, null, where, args, null);
		TransactionMedia media = null;
		if(c != null && c.moveToFirst()) {
			media = new TransactionMedia(c);
		}
		CursorUtil.closeCursor(c);
		return media;
	}

	/**
	 * Returns every media row with the given cluster_id, with no order set.
	 */
	public static List<Media> getMediaForClusterId(final long clusterId, final ContentResolver resolver) {
		Cursor clusterMediaCursor = resolver.query(AccountProvider.URI_MEDIA, null, "cluster_id = ?", 
				new String[] {String.valueOf(clusterId)}, null);	
		List<Media> mediaList = Media.listFromCursor(clusterMediaCursor);
		CursorUtil.closeCursor(clusterMediaCursor);
		return mediaList;
	}

	public static List<Media> getMediaForTransactionId(final long transactionId, final ContentResolver resolver) {
		Cursor c = resolver.query(AccountProvider.URI_TRANSACTION_MEDIA, null, 
				"transaction_id = ?", new String[]{String.valueOf(transactionId)}, null);
		// TransactionMedia.listFromCursor is typed to return List<Media>, so callers get the
		// general type even though the rows come from the transaction media table.
		List<Media> medias = TransactionMedia.listFromCursor(c);
		CursorUtil.closeCursor(c);
		return medias;
	}

	/**
	 * Returns only rows with local equal to 1, oldest created_date first. The list is empty when
	 * nothing matches.
	 */
	public static List<Media> getAllLocalMediaAsc(final ContentResolver resolver) {
		List<Media> allLocal = new ArrayList<Media>();
		Cursor c = resolver.query(AccountProvider.URI_MEDIA, null, "local = ?", new String[]{
				"1"}, "created_date ASC");
		if(c != null && c.moveToFirst()) {
			do {
				allLocal.add(new Media(c));
			} while(c.moveToNext());
		}
		CursorUtil.closeCursor(c);
		return allLocal;
	}

	public static List<Long> getDistinctListOfClusterIdsInMedia(final ContentResolver resolver) {
		// DISTINCT is sent as part of the column text, so the query asks for each cluster_id value
		// once rather than once per media row.
		String[] projection = new String[]{"DISTINCT cluster_id"};
		Cursor c = resolver.query(AccountProvider.URI_MEDIA, projection, null, null, null);
		List<Long> clusterIdInMediaList = new ArrayList<Long>();
		if(c != null && c.moveToFirst()) {
			do {
				// The index is looked up again for each row. If the column is missing,
				// getColumnIndex gives -1 and that row is skipped instead of read.
				int colIndex = c.getColumnIndex("cluster_id");
				if(colIndex != -1) {
					long clusterId = c.getLong(colIndex);
					clusterIdInMediaList.add(clusterId);
				}
			} while(c.moveToNext());
		}
		CursorUtil.closeCursor(c);
		return clusterIdInMediaList;
	}

}
