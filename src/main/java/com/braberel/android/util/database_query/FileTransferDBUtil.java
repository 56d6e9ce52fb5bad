/*
 * Looks up file transfer rows in the account content provider by id, by transaction, by media id,
 * by transaction and media together, and by transaction filtered to finished or failed statuses.
 * Single lookups build a FileTransfer from the first matching row, while list lookups hand the
 * cursor to FileTransfer.listFromCursor. Every method then closes the cursor through
 * CursorUtil.closeCursor, and statuses are matched by their TransferStatus constant names.
 */
package com.braberel.android.util.database_query;

import android.content.ContentResolver;
import android.database.Cursor;

import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.database.account.FileTransfer;
import com.braberel.android.database.account.TransferStatus;
import com.braberel.android.util.CursorUtil;

import java.util.List;

public class FileTransferDBUtil {
    /**
     * Reads the row with this _id, or returns null when there is none.
     */
    public static FileTransfer getFileTransferFromId(final long fileTransferId,
                                                     final ContentResolver contentResolver) {
        final String where = "_id = ?";
        final String[] whereArgs = new String[] { String.valueOf(fileTransferId) };

        final Cursor cursor = contentResolver.query(AccountProvider.URI_FILE_TRANSFERS, null, where, whereArgs, null);
        FileTransfer fileTransfer = null;
        if (cursor != null && cursor.moveToFirst()) {
            fileTransfer = new FileTransfer(cursor);
        }
        CursorUtil.closeCursor(cursor);

        return fileTransfer;
    }

    /**
     * Returns null rather than a list when the query gives no cursor or no rows, so callers must
     * check for null before iterating.
     */
    public static List<FileTransfer> getFileTransfersForTransactionId(final long transactionId,
                                                                      final ContentResolver contentResolver) {
        final String where = "transaction_id = ?";
        final String[] whereArgs = new String[] { String.valueOf(transactionId) };

        final Cursor cursor = contentResolver.query(AccountProvider.URI_FILE_TRANSFERS, null, where, whereArgs, null);
        List<FileTransfer> fileTransfers = null;
        // moveToFirst has already run, so the cursor sits on its first row when listFromCursor
        // receives it.
        if (cursor != null && cursor.moveToFirst()) {
            fileTransfers = FileTransfer.listFromCursor(cursor);
        }
        CursorUtil.closeCursor(cursor);

        return fileTransfers;
    }

	public static List<FileTransfer> getFinishedFileTransfersForTransactionId(final long transactionId,
			final ContentResolver contentResolver) {

        // Matches only the transfers of this transaction whose status is UPLOAD_FINISHED, with the
        // status bound as its enum name.
        final String where = "transaction_id = ?" +
                             " AND transfer_status = ?";
		final String[] whereArgs = new String[] { String.valueOf(transactionId), TransferStatus.UPLOAD_FINISHED.name() };

		final Cursor cursor = contentResolver.query(AccountProvider.URI_FILE_TRANSFERS, null, where, whereArgs, null);
		
		List<FileTransfer> fileTransfers = FileTransfer.listFromCursor(cursor);
        CursorUtil.closeCursor(cursor);
        
        return fileTransfers;
	}

	public static List<FileTransfer> getFailedFileTransfersForTransactionId(final long transactionId,
			final ContentResolver contentResolver) {
        // One transaction placeholder is followed by eight status placeholders in a parenthesised
        // OR group, and the parentheses apply the transaction filter to every status.
        final String where = "transaction_id = ?" +
            " AND (transfer_status = ? OR " +
            "transfer_status = ? OR " +
            "transfer_status = ? OR " +
            "transfer_status = ? OR " +
            "transfer_status = ? OR " +
            "transfer_status = ? OR " +
            "transfer_status = ? OR " +
            "transfer_status = ?)";
        // Arguments pair with placeholders by position: the transaction id first, then the eight
        // failure statuses, seven for uploads and DOWNLOAD_FAILURE. Adding a status means adding
        // both a "transfer_status = ?" clause and its name here, or the counts stop matching.
        final String[] whereArgs = new String[] { 
        		String.valueOf(transactionId), 
        		TransferStatus.UPLOAD_API_ERROR.name(),
        		TransferStatus.UPLOAD_INTERRUPTED.name(),
        		TransferStatus.UPLOAD_IO_EXCEPTION.name(),
        		TransferStatus.UPLOAD_POLL_LIMIT_EXCEEDED.name(),
        		TransferStatus.UPLOAD_POLLING_ERROR.name(),
        		TransferStatus.UPLOAD_RESUMABLE_DID_NOT_FINISH.name(),
        		TransferStatus.UPLOAD_SDK_ERROR.name(),
        		TransferStatus.DOWNLOAD_FAILURE.name() 
        		};

		final Cursor cursor = contentResolver.query(AccountProvider.URI_FILE_TRANSFERS, null, where, whereArgs, null);
		
		List<FileTransfer> fileTransfers = FileTransfer.listFromCursor(cursor);
        CursorUtil.closeCursor(cursor);
        
        return fileTransfers;
	}

	/**
	 * Binds the transaction id before the media id to match the selection, even though the
	 * parameters arrive the other way round. No sort order is given, so if several rows match, the
	 * result is whichever row the provider returns first.
	 */
	public static FileTransfer getFileTransferForMediaIdAndTransactionId(final long mediaId,
                                                                         final long transactionId,
                                                                         final ContentResolver contentResolver) {
        final String where = "transaction_id = ?" +
                    " AND media_id = ?";
        final String[] whereArgs = new String[] { String.valueOf(transactionId), String.valueOf(mediaId) };

        final Cursor cursor = contentResolver.query(AccountProvider.URI_FILE_TRANSFERS, null, where, whereArgs, null);
        FileTransfer fileTransfer = null;
        if (cursor != null && cursor.moveToFirst()) {
            fileTransfer = new FileTransfer(cursor);
        }
        CursorUtil.closeCursor(cursor);

        return fileTransfer;
    }

    /**
     * Matches on media_id alone, across all transactions, reading only the first row and returning
     * null when none matches.
     */
    public static FileTransfer getFileTransferForMediaId(final long mediaId,
                                                         final ContentResolver contentResolver) {
        final String where = "media_id = ?";
        final String[] whereArgs = new String[] { String.valueOf(mediaId) };

        final Cursor cursor = contentResolver.query(AccountProvider.URI_FILE_TRANSFERS, null, where, whereArgs, null);
        FileTransfer fileTransfer = null;
        if (cursor != null && cursor.moveToFirst()) {
            fileTransfer = new FileTransfer(cursor);
        }
        CursorUtil.closeCursor(cursor);

        return fileTransfer;
    }
}
