/*
 * Static helpers that read metadata rows through a ContentResolver at AccountProvider.URI_METADATA
 * and wrap each row in a Metadata object. They return the whole table, one row by local id, or all
 * rows for a cluster. Each passes its cursor to CursorUtil.closeCursor before returning.
 */
package com.braberel.android.util.database_query;

import android.content.ContentResolver;
import android.database.Cursor;

import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.Metadata;
import com.braberel.android.util.CursorUtil;

import java.util.ArrayList;
import java.util.List;

public class MetadataDBUtil {

	/**
	 * Takes no selection and no order, so every row comes back in the order the provider gives.
	 * The list is empty when the cursor is null or has no rows.
	 */
	public static List<Metadata> fetchAll(final ContentResolver resolver) {
		Cursor metaDataFull = resolver.query(AccountProvider.URI_METADATA, null, null, null, null);
		List<Metadata> metaDataList = new ArrayList<Metadata>();
		if(metaDataFull != null && metaDataFull.moveToFirst()) {
			do {
				Metadata data = new Metadata(metaDataFull);
				metaDataList.add(data);
			} while (metaDataFull.moveToNext());
		}
		CursorUtil.closeCursor(metaDataFull);
		return metaDataList;
	}

	public static Metadata getMetadataForLocalId(long localMetadataId, ContentResolver resolver) {
		// Matches on metadata.local_id, not _id, and keeps only the first row. The result is null
		// when nothing matches.
		Cursor metadataC = resolver.query(AccountProvider.URI_METADATA, null, "metadata.local_id = ?", 
				new String[]{String.valueOf(localMetadataId)}, null);
		
		Metadata metadata = null;
		
		if(metadataC != null && metadataC.moveToFirst()) {
			metadata = new Metadata(metadataC);
		}
		
		CursorUtil.closeCursor(metadataC);
		
		return metadata;
	}

	/**
	 * Returns all rows with the given cluster_id. The list is empty when there are none.
	 */
	public static List<Metadata> getMetadataForClusterId(long clusterId, ContentResolver resolver) {
		Cursor complete = resolver.query(AccountProvider.URI_METADATA, null, "cluster_id = ?",
				new String[]{String.valueOf(clusterId)}, null);		
		
		List<Metadata> metaDataList = new ArrayList<Metadata>();
		
		if(complete != null && complete.moveToFirst()) {
			do {
				Metadata data = new Metadata(complete);
				metaDataList.add(data);
			} 
			while (complete.moveToNext());
		}
		
		CursorUtil.closeCursor(complete);
		
		return metaDataList;
	}

}
