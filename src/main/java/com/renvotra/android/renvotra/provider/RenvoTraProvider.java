/*
 * Serves the store and notification tables through content URIs, mapping each URI to a table and
 * an optional filter with a UriMatcher and SelectionBuilder. Queries register their URI for change
 * notification, and insert, update and delete call notifyChange on it, so cursors opened on that
 * URI are told to reload. applyBatch runs all operations in one database transaction. Each
 * operation calls back into this provider's insert, update or delete, which use the same writable
 * database and so join that transaction.
 */
package com.renvotra.android.renvotra.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.renvotra.android.renvotra.util.SelectionBuilder;

import java.util.ArrayList;

/**
 * Content provider over RenvoTraDatabase, serving the store and notification URIs.
 */
public final class RenvoTraProvider extends ContentProvider {

    public static final String CONTENT_AUTHORITY = "com.renvotra.android.renvotra.provider.RenvoTraProvider";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final String PATH_STORE = "store";
    public static final String PATH_NOTIFICATION = "notification";

    /**
     * Codes the UriMatcher returns for the store collection, a single store by ID, and the
     * notification collection.
     */
    private static final int STORE = 100;
    private static final int STORE_ID = 101;
    private static final int NOTIFICATION = 200;

    /**
     * Static and built in the first onCreate; getType, insert and buildSelection all read it, so
     * they depend on onCreate having run.
     */
    private static UriMatcher sUriMatcher = null;

    private ContentResolver mResolver;
    private RenvoTraDatabase mDatabaseHelper;

    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        matcher.addURI(CONTENT_AUTHORITY, PATH_STORE, STORE);
        // "*" matches any single path segment, such as store/42; buildSelection later parses that
        // segment as a long.
        matcher.addURI(CONTENT_AUTHORITY, PATH_STORE + "/*", STORE_ID);
        matcher.addURI(CONTENT_AUTHORITY, PATH_NOTIFICATION, NOTIFICATION);

        return matcher;
    }

    public boolean onCreate() {
        // Each field is set only while it is still null, so a repeated call keeps the existing
        // helper, resolver and matcher.
        synchronized (this) {
            if (mDatabaseHelper == null) {
                mDatabaseHelper = new RenvoTraDatabase(getContext());
            }

            if (mResolver == null) {
                Context context = getContext();
                if (context != null) {
                    mResolver = context.getContentResolver();
                }
            }

            if (sUriMatcher == null) {
                sUriMatcher = buildUriMatcher();
            }
        }
        return true;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // Return the MIME type based on the incoming URI pattern
        String mimeType;
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case STORE:
                mimeType = Store.CONTENT_TYPE;
                break;
            case STORE_ID:
                mimeType = Store.CONTENT_ITEM_TYPE;
                break;
            case NOTIFICATION:
                mimeType = Notification.CONTENT_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return mimeType;    // result will be non-null
    }

    @Override
    @NonNull
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            // Passing results and i lets an operation use back-references to results earlier in
            // the same batch.
            for (int i = 0; i < numOperations; i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            // Only reached when no operation threw. Any exception skips it, so endTransaction
            // rolls back every change in the batch, including the delete that saveStores queues
            // before its inserts.
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Perform a query on the database represented by dbHelper, using the specified arguments
        final SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        final SelectionBuilder builder = buildSelection(uri);
        // buildSelection throws UnsupportedOperationException for an unmatched URI before any
        // query runs.
        Cursor cursor = builder.where(selection, selectionArgs).query(db, projection, sortOrder);
        if (cursor != null) {
            // Tell the cursor what uri to watch, so it knows when its source data changes
            cursor.setNotificationUri(mResolver, uri);
        }
        return cursor;
    }

    public Uri insert(@NonNull Uri uri, ContentValues values) {
        final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        switch (match) {
        case STORE:
            // insertOrThrow raises SQLException on failure instead of returning -1, so a failed
            // insert inside applyBatch aborts and rolls back the whole batch.
            db.insertOrThrow(RenvoTraDatabase.Tables.STORES, null, values);
            break;
        case NOTIFICATION:
            db.insertOrThrow(RenvoTraDatabase.Tables.NOTIFICATIONS, null, values);
            break;
        // A single-store URI such as store/42 is rejected here; inserts accept only the collection
        // URIs.
        default: {
            throw new UnsupportedOperationException("Insert not supported for uri: " + uri);
            }
        }
        mResolver.notifyChange(uri, null);
        return uri;
    }

    public int update(@NonNull Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        final SelectionBuilder builder = buildSelection(uri);
        final int rowsUpdated = builder.where(selection, selectionArgs).update(db, values);
        // The change is announced even when no rows matched.
        mResolver.notifyChange(uri, null);
        return rowsUpdated;
    }

    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        final SelectionBuilder builder = buildSelection(uri);
        final int rowsDeleted = builder.where(selection, selectionArgs).delete(db);
        mResolver.notifyChange(uri, null);
        return rowsDeleted;
    }

    /**
     * Turns a matched URI into a table and, for a single store, a filter on the store_id column
     * rather than _id; for example, store/42 selects rows where store_id = 42. query, update and
     * delete all go through here, so those three accept all three URI shapes.
     */
    private SelectionBuilder buildSelection(Uri uri) {
        final SelectionBuilder builder = new SelectionBuilder();

        final int match = sUriMatcher.match(uri);
        switch (match) {
        case STORE: {
            return builder.table(RenvoTraDatabase.Tables.STORES);
            }
        case STORE_ID: {
            final long storeId = ContentUris.parseId(uri);
            return builder.table(RenvoTraDatabase.Tables.STORES).where(RenvoTraContract.StoreColumns.STORE_ID + "=?", Long.toString(storeId));
            }
        case NOTIFICATION: {
            return builder.table(RenvoTraDatabase.Tables.NOTIFICATIONS);
            }
        default: {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }
}
