/*
 * Serves two tables of the shared database, pay_account and pay_account_trade, selected by the URI
 * path. The account path and the trade path both pass the caller's selection straight through. The
 * account/type/<number> path filters or deletes accounts by type, and it refuses inserts and
 * updates. Any unmatched URI throws IllegalArgumentException in query, insert, update and delete.
 * Inserts, and deletes or updates that change rows, notify the request URI.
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
import android.util.Log;

public class PayAccountContentProvider extends ContentProvider {
    private DatabaseHelper dbHelper;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // Match codes: 0 is account, 1 is account/type/<n> and 2 is trade. "#" matches only
        // numeric segments, so account/type/abc does not match and is rejected.
        uriMatcher.addURI("com.meizu.mznfcpay.pay_account", "account", 0);
        uriMatcher.addURI("com.meizu.mznfcpay.pay_account", "account/type/#", 1);
        uriMatcher.addURI("com.meizu.mznfcpay.pay_account", "trade", 2);

    }

    @Override
    public boolean onCreate() {
        dbHelper = DatabaseHelper.getInstance(getContext());
        return true;
    }
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.i("PayAccountProvider", "query uri = "+uri+", selection = "+selection);

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Each match sets its own table. An unmatched URI throws before any database is opened.
        switch (uriMatcher.match(uri)) {
            case 0 :
                qb.setTables("pay_account");
                break;

            case 1 : //query by type
                qb.setTables("pay_account");
                // The last segment is appended unquoted; the "#" pattern limits it to digits.
                // Example: account/type/1 adds account_type=1 to the caller's selection.
                qb.appendWhere("account_type="+uri.getLastPathSegment());
                break;
            case 2 :
                qb.setTables("pay_account_trade");
                break;
            default: throw new IllegalArgumentException("uri not match:"+uri);
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Returns null for every URI.
     */
    @Override
    public String getType(Uri uri) {

        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.d("PayAccountProvider", "insert uri = "+uri.toString());

        String tableName;
        switch (uriMatcher.match(uri)) {
            case 0 :
                tableName = "pay_account";
                break;
            // The type URI names a filter, not a table, so inserting through it throws.
            case 1 : throw new IllegalArgumentException("uri cant insert:"+uri);
            case 2 :
                tableName = "pay_account_trade";
                break;
            default: throw new IllegalArgumentException("uri not match:"+uri);
        }

        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        long rowId = sqlDB.insert(tableName, null, values);
        Uri ret = null;
        if (rowId > 0) {
            // The new row id is appended to the request URI, e.g. .../pay_account/trade with id 12
            // becomes .../trade/12.
            ret = ContentUris.withAppendedId(uri, rowId);
            notifyChange(ret, null);
        } else {
            Log.d("PayAccountProvider", "insert failed!");
        }
        return ret;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.d("PayAccountProvider", "delete uri = "+uri.toString());
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (uriType) {
            case 0 : //delete by selection
                count = db.delete("pay_account", selection, selectionArgs);
                break;
            case 1 : //delete by type
                // Deleting by type binds the numeric segment as an argument and ignores the
                // caller's selection and arguments.
                count = db.delete("pay_account", "account_type=?", new String[]{uri.getLastPathSegment()});
                break;
            case 2 :
                count = db.delete("pay_account_trade", selection, selectionArgs);
                break;
            default: throw new IllegalArgumentException("uri not match:"+uri);
        }
        // Only a delete that removed rows notifies, and it notifies the request URI.
        if (count > 0) {
            notifyChange(uri, null);
        }
        Log.d("PayAccountProvider", "delete count = "+count);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.i("PayAccountProvider", "update uri = "+uri+", selection = "+selection);

        int count = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (uriMatcher.match(uri)) {

            case 0:
                count = db.update("pay_account", values, selection, selectionArgs);
                break;
            // Updating by type is refused with an exception.
            case 1: throw new IllegalArgumentException("uri cant update:"+uri); //not support
            case 2: count = db.update("pay_account_trade", values, selection, selectionArgs);break;
            default: throw new IllegalArgumentException("uri not match:"+uri);
        }

        if (count > 0) {
            notifyChange(uri, null);
        }
        Log.d("PayAccountProvider", "update count = "+count);
        return count;
    }
    private void notifyChange(Uri uri, ContentObserver observer) {
        Context context = getContext();
        ContentResolver resolver = context.getContentResolver();
        resolver.notifyChange(uri, observer);
    }
}
