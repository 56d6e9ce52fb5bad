/*
 * Watches file-transfer rows for one transaction id and hands a freshly queried cursor to a
 * callback whenever they change. initLoading runs the first query and registers this observer on
 * the result. Each onChange drops the old cursor, queries again, re-registers and then calls
 * curorUpdated, and close detaches and closes the current cursor.
 */
package com.braberel.android.ui;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.braberel.android.database.account.AccountProvider;
import com.braberel.android.util.CursorUtil;

public class FileTransferContentObserver extends ContentObserver {

    private Callback callback;
    private ContentResolver contentResolver;
    private long transactionId;
    private Cursor cursor;

    public FileTransferContentObserver(
            ContentResolver contentResolver, long transactionId, Callback callback) {
        // new Handler() binds to the constructing thread's Looper, so change notifications and
        // callback calls run on that thread.
        super(new Handler());
        this.contentResolver = contentResolver;
        this.transactionId = transactionId;
        this.callback = callback;
    }

    public Cursor initLoading() {
        return requery(contentResolver, transactionId);
    }

    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public void onChange(boolean selfChange) {
        requery(contentResolver, transactionId);
        callback.curorUpdated(cursor);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        requery(contentResolver, transactionId);
        callback.curorUpdated(cursor);
    }

    private Cursor requery(ContentResolver contentResolver, long transactionId) {
        // The previous cursor is unregistered and passed to CursorUtil.closeCursor before the
        // replacement is assigned, so a callback should not keep using a cursor after the next
        // change.
        close();
        cursor = contentResolver.query(AccountProvider.URI_FILE_TRANSFERS, null,
                "transaction_id = ?", new String[]{String.valueOf(transactionId)},
                null);
        cursor.registerContentObserver(this);
        return cursor;
    }

    public void close() {
        if (cursor != null) {
            cursor.unregisterContentObserver(this);
        }
        CursorUtil.closeCursor(cursor);
    }

    public interface Callback {
        void curorUpdated(Cursor cur);
    }
}
