/*
 * Builds CursorLoaders for a fixed set of account queries and relays their results to a listener.
 * A caller hands an instance to LoaderManager with one of the QUERY_ ids. onCreateLoader maps that
 * id to a provider Uri, selection, arguments and sort order, and the finished or reset Cursor goes
 * to the LoaderListener given at construction. The id-to-query mapping lives only in the switch,
 * so each new constant needs a matching case there.
 */
package com.braberel.android.database.account;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.Log;

public class AccountCursorLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = AccountCursorLoader.class.getSimpleName();

    /**
     * These are loader ids passed to LoaderManager. Each must equal a case in onCreateLoader, and
     * they must stay distinct because LoaderManager keys its loaders by id.
     */
    public static final int QUERY_TRANSACTION_ALL_DISMISSED_OUTGOING = 91;
    public static final int QUERY_ALL_TRANSACTIONS = 90;
    public static final int QUERY_OUTGOING_CLUSTER_DISMISSED = 25;
    public static final int QUERY_ALL_FRIENDS_ORDER_BY_FULL_NAME = 83;
    public static final int QUERY_CLUSTER_BY_ID = 100;
    public static final int QUERY_INCOMING_CLUSTERS = 10;
    public static final int QUERY_SUGGESTED_CLUSTERS = 20;
    public static final int QUERY_OUTGOING_CLUSTERS = 30;

    private static final String EXTRA_CLUSTER_ID
            = "com.braberel.android.loader.extras.CLUSTER_ID";

    private static final String EXTRA_TRANSACTION_ID
            = "com.braberel.android.loader.extras.TRANSACTION_ID";

    private final Context context;

    private final LoaderListener loaderListener;

    public AccountCursorLoader(final Context context, final LoaderListener loaderListener) {
        this.context = context;
        this.loaderListener = loaderListener;
    }

    /**
     * Pass the returned bundle with QUERY_CLUSTER_BY_ID, whose case reads the id back as a string;
     * for example, id 42 becomes the selection argument "42".
     */
    public static Bundle getBundleForClusterId(final long clusterId) {
        final Bundle queryClusterId = new Bundle();
        queryClusterId.putString(EXTRA_CLUSTER_ID, String.valueOf(clusterId));
        return queryClusterId;
    }

    public static Bundle getBundleForTransactionId(final long clusterId) {
        final Bundle queryClusterId = new Bundle();
        queryClusterId.putString(EXTRA_CLUSTER_ID, String.valueOf(clusterId));
        return queryClusterId;
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle bundle) {
        Log.v(TAG, "onCreateLoader id: " + id + ", bundle: " + bundle);

        // Projection stays null in every case, which requests all columns. QUERY_CLUSTER_BY_ID
        // also leaves sortOrder null, so no order is requested for it.
        Uri uri = null;
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;

        switch (id) {
            case QUERY_TRANSACTION_ALL_DISMISSED_OUTGOING: {
                uri = AccountProvider.URI_TRANSACTIONS;
                selection = "share_direction = ? AND dismissed = ?";
                // Direction is matched by the enum's name(), so renaming a ShareDirection constant
                // changes which stored rows match.
                selectionArgs = new String[]{ShareDirection.OUTGOING.name(), "1"};
                sortOrder = "share_date DESC";
                break;
            }

            case QUERY_ALL_TRANSACTIONS: {
                uri = AccountProvider.URI_TRANSACTIONS;
                // Outgoing rows are kept only when undismissed, and incoming rows whatever their
                // dismissed value. The parentheses stop the AND from binding to the second
                // direction test, and the arguments bind in the order of the ? marks.
                selection = "(share_direction = ? AND dismissed = ?) OR share_direction = ?";
                selectionArgs = new String[] {
                        ShareDirection.OUTGOING.name(),
                        "0",
                        ShareDirection.INCOMING.name(),
                };
                sortOrder = "share_date DESC";
                break;
            }

            case QUERY_OUTGOING_CLUSTER_DISMISSED: {
                uri = AccountProvider.URI_CLUSTERS;
                selection = "share_direction = ?  AND dismissed = ?";
                selectionArgs = new String[]{ShareDirection.OUTGOING.name(), "1"};
                // Ties on share_date fall back to average_date and then to _ID, so rows with equal
                // dates still come in a stable order.
                sortOrder = "share_date DESC, average_date DESC, "
                        + BaseColumns._ID + " DESC";
                break;
            }

            case QUERY_ALL_FRIENDS_ORDER_BY_FULL_NAME: {
                uri = AccountProvider.URI_FRIENDS;
                selection = "contact_key NOT NULL";

                final String first = "first_name";
                final String last = "last_name";
                final String display = "display_name";

                //noinspection StringBufferReplaceableByString
                final StringBuilder builder = new StringBuilder();
                // Rows sort by the first non-empty name. If both names are empty, display_name is
                // used; an empty first uses last_name; an empty last uses first_name; otherwise
                // first_name. For example, first '' and last 'Baker' sorts under 'Baker', and _ID
                // breaks ties. A NULL name does not count as empty here.
                builder.append("CASE ")
                        .append("WHEN ").append(first).append(" = '' AND ")
                        .append(last).append(" = '' THEN ").append(display)

                        .append(" WHEN ").append(first).append(" = '' THEN ")
                        .append(last)

                        .append(" WHEN ").append(last).append(" = '' THEN ")
                        .append(first)

                        .append(" ELSE ").append(first)
                        .append(" END ASC, ").append(BaseColumns._ID).append(" ASC");

                sortOrder = builder.toString();

                break;
            }

            case QUERY_OUTGOING_CLUSTERS: {
                uri = AccountProvider.URI_CLUSTERS;
                // Unlike QUERY_OUTGOING_CLUSTER_DISMISSED, this keeps only undismissed rows, drops
                // SENT ones, and orders by average_date instead of share_date.
                selection = "share_direction = ? AND share_type != ? AND dismissed = ?";
                selectionArgs = new String[]{ShareDirection.OUTGOING.name(),
                        ShareType.SENT.name(), "0"};
                sortOrder = "average_date DESC, " + BaseColumns._ID + " DESC";
                break;
            }

            case QUERY_INCOMING_CLUSTERS: {
                uri = AccountProvider.URI_CLUSTERS;
                // Only PENDING incoming rows qualify, so other incoming share types never appear
                // in this list.
                selection = "share_direction = ? AND share_type = ? AND dismissed = ?";
                selectionArgs = new String[]{ShareDirection.INCOMING.name(),
                        ShareType.PENDING.name(), "0"};
                sortOrder = "share_date DESC, " + BaseColumns._ID + " DESC";
                break;
            }

            case QUERY_SUGGESTED_CLUSTERS: {
                uri = AccountProvider.URI_CLUSTERS;
                // There is no direction filter, so suggested clusters of either direction are
                // returned.
                selection = "share_type = ? AND dismissed = ?";
                selectionArgs = new String[]{ShareType.SUGGESTED.name(), "0"};
                sortOrder = "average_date DESC, " + BaseColumns._ID + " DESC";
                break;
            }


            case QUERY_CLUSTER_BY_ID: {
                uri = AccountProvider.URI_CLUSTERS;
                selection = BaseColumns._ID + " = ?";
                // The bundle must come from getBundleForClusterId. A null bundle throws
                // NullPointerException here, and a bundle without the key supplies a null
                // argument.
                selectionArgs = new String[]{bundle.getString(EXTRA_CLUSTER_ID)};
                break;
            }

            default:
                // Any id without a case, such as a constant added above but not handled here,
                // fails at loader creation instead of returning an empty result.
                throw new IllegalArgumentException("Unknown query ID passed");
        }

        // CursorLoader runs the query off the main thread and hands the Cursor to onLoadFinished
        // below.
        return new CursorLoader(context, uri, projection, selection, selectionArgs, sortOrder);

    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        Log.v(TAG, "onLoadFinished id: " + loader.getId());
        // The listener is optional; without one, results are only logged.
        if (loaderListener != null) {
            loaderListener.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        Log.v(TAG, "onLoaderReset id: " + loader.getId());
        if (loaderListener != null) {
            loaderListener.onLoaderReset(loader);
        }
    }

    public interface LoaderListener {
        void onLoadFinished(Loader<Cursor> loader, Cursor data);

        void onLoaderReset(Loader<Cursor> loader);
    }
}
