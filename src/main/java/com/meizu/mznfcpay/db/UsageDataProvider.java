/*
 * Content provider over the single usage_data table, addressed by URIs under contentUri.
 * uriMatcher knows only the usage_data path (code 1): delete and update touch the table only for a
 * matched URI and query sets the table only then, while insert writes to usage_data for any URI.
 * Writes notify the ContentResolver, and query ties each cursor to contentUri so those
 * notifications reach open cursors.
 */
package com.meizu.mznfcpay.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.Arrays;

import log.Logger2;

import database.DbHelper;

public class UsageDataProvider extends ContentProvider {
    /**
     * Root URI of the authority with no path; it does not match uriMatcher and serves as the
     * cursors' notification URI.
     */
    public static final Uri contentUri = Uri.parse("content://com.meizu.mznfcpay.usage_data");

    private static final String authority = "com.meizu.mznfcpay.usage_data";

    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only the exact path usage_data gives 1; .../usage_data/5 and the bare root both give
        // NO_MATCH.
        uriMatcher.addURI(authority, "usage_data", 1);
    }

    public DbHelper dbHelper;

    public UsageDataProvider() {
    }

    @Override
    public int delete(Uri url, String where, String[] selectionArgs) {
        Logger2.debug("UsageDataProvider", "delete url = " + url);
        int affectedRows = 0;

        // An unmatched URI leaves affectedRows at 0, so nothing is deleted and no notification is
        // sent.
        int uriType = uriMatcher.match(url);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (uriType) {
            case 1:
                // A null where clause removes every row, as SQLiteDatabase.delete does.
                affectedRows = db.delete("usage_data", where, selectionArgs);
                break;
        }

        if (affectedRows > 0)
            this.notifyChange(url, null);

        return affectedRows;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri url, ContentValues values) {
        Uri returnedUri;
        Logger2.debug("UsageDataProvider", "insert begin uri = " + url);

        long affectedRows = 0;
        // The URI is not matched here, so any URI under the authority inserts into usage_data;
        // insert returns -1 on failure, which leads to null below.
        affectedRows = dbHelper.getWritableDatabase().insert("usage_data", null, values);
        Logger2.debug("UsageDataProvider", "insert end rowId = " + affectedRows);
        if (affectedRows > 0) {
            // For example rowId 7 on .../usage_data gives .../usage_data/7, which is both notified
            // and returned.
            returnedUri = ContentUris.withAppendedId(url, affectedRows);
        } else {
            return null;
        }

        this.notifyChange(returnedUri, null);
        return returnedUri;
    }

    @Override
    public boolean onCreate() {
        dbHelper = DbHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // Without a match no table is set on the builder.
        switch (uriMatcher.match(url)) {
            case 1:
                queryBuilder.setTables("usage_data");
                break;
        }

        Cursor queryResultCursor = null;
        try {
            queryResultCursor = queryBuilder.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);

            // Cursors observe the authority root with descendants, which covers the row URIs from
            // insert and the usage_data URI from delete and update.
            queryResultCursor.setNotificationUri(getContext().getContentResolver(), contentUri);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.info("UsageDataProvider", "query() selection: " + selection + ", selectionArgs: " + (selectionArgs != null ? Arrays.asList(selectionArgs) : null));
        }
        return queryResultCursor;
    }

    @Override
    public int update(Uri url, ContentValues values, String selection,
                      String[] selectionArgs) {
        Logger2.debug("UsageDataProvider", "update begin uri = " + url);
        int affectedRows = 0;

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (uriMatcher.match(url)) {
            case 1:
                affectedRows = db.update("usage_data", values, selection, selectionArgs);
                break;
        }

        // Unlike delete, this notifies even when no row changed or the URI did not match.
        this.notifyChange(url, null);
        Logger2.debug("UsageDataProvider", "update end affectedRows = " + affectedRows);

        return affectedRows;
    }

    /**
     * Observers registered on uri, or on an ancestor of it for descendants, such as cursors tied
     * to contentUri, are told of the change.
     */
    public final void notifyChange(Uri uri, ContentObserver observer) {
        Context context = getContext();
        ContentResolver resolver = context.getContentResolver();
        resolver.notifyChange(uri, observer);
    }
}
