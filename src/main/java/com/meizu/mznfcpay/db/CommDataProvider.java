/*
 * Content provider that runs insert, query, update and delete directly on the database from
 * DbHelper.getInstance, with tableOf choosing the table. The caller's selection and arguments are
 * passed to SQLite unchanged. Writes that change at least one row notify observers through the
 * ContentResolver.
 */
package com.meizu.mznfcpay.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.Arrays;

import log.Logger2;

import database.DbHelper;

/**
 * Every URI maps to the single comm_data table, except .../dk_vehicle_oem (the car makers'
 * records of the car keys); the URI is otherwise used only for change notifications.
 */
public class CommDataProvider extends ContentProvider {

    private static String tableOf(Uri uri) {
        java.util.List<String> segments = uri.getPathSegments();
        return !segments.isEmpty() && "dk_vehicle_oem".equals(segments.get(0)) ? "dk_vehicle_oem" : "comm_data";
    }

    /**
     * Set in onCreate, which the platform calls before any other operation on the provider.
     */
    public DbHelper dbHelper;

    public CommDataProvider() {
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Logger2.info("CommDataProvider", "delete uri = " + uri.toString() + ", selection=" + selection + ", " + Arrays.toString(selectionArgs));
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null selection deletes every row, as SQLiteDatabase.delete does; the request URI is
        // notified only when some row was removed.
        int count = db.delete(tableOf(uri), selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri, null);
        }
        Logger2.info("CommDataProvider", "delete uri = " + uri.toString() + ", count = " + count);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Logger2.info("CommDataProvider", "insert uri = " + uri.toString());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on failure, so only a positive row ID gives a result;
        // rowId 12 appended to the request URI gives the URI that is notified and returned.
        long rowId = db.insert(tableOf(uri), null, values);
        if (rowId > 0) {
            Uri nUri = ContentUris.withAppendedId(uri, rowId);
            notifyChange(nUri, null);
            return nUri;
        }
        Logger2.info("CommDataProvider", "insert failed!");
        return null;
    }

    @Override
    public boolean onCreate() {
        dbHelper = DbHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(tableOf(uri));
        // No grouping or having clause is used; the open cursor goes to the caller, who must close
        // it.
        Cursor c = builder.query(
                dbHelper.getReadableDatabase(),
                projection,
                selection,
                selectionArgs, null, null,
                sortOrder
        );
        // A count of -1 in the log marks a null cursor.
        Logger2.info("CommDataProvider", "query uri=" + uri + ", selection=" + selection + ", " + Arrays.toString(selectionArgs) + ", count=" + (c == null ? -1 : c.getCount()));
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        Logger2.info("CommDataProvider", "update uri = " +uri+ ", selection=" + selection + ", " + Arrays.toString(selectionArgs));
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Same pattern as delete: the request URI is notified only when at least one row changed.
        int count = db.update(tableOf(uri), values, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri, null);
        }
        Logger2.info("CommDataProvider", "update count = " + count);
        return count;
    }

    /**
     * Observers registered on uri, or on an ancestor of it for descendants, are told of the
     * change.
     */
    public final void notifyChange(Uri uri, ContentObserver observer) {
        Context context = getContext();
        ContentResolver resolver = context.getContentResolver();
        resolver.notifyChange(uri, observer);
    }
}
