/*
 * Serves the trade table through three URI forms: the bare trade path, a card aid path and an
 * order number path. The last two add an escaped equality filter to the caller's selection. Query,
 * insert, update and delete all share the DatabaseHelper singleton set in onCreate. Query cursors
 * watch the authority URI, while insert, update and delete notify the request URI, or the new row
 * URI after an insert. Query exceptions are caught and logged, and the caller then receives null.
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
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

public class TradeContentProvider extends ContentProvider {
    private DatabaseHelper dbHelper;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Every query cursor registers on this authority URI, whatever path was requested.
     */
    private static final Uri tradeUri = Uri.parse("content://com.meizu.mznfcpay.trade");
    static {
        // Match codes: 0 is trade, 1 is trade_aid/<aid> and 2 is trade_order_no/<orderNo>; each
        // "*" matches one segment.
        uriMatcher.addURI("com.meizu.mznfcpay.trade", "trade", 0);
        uriMatcher.addURI("com.meizu.mznfcpay.trade", "trade_aid/*", 1);
        uriMatcher.addURI("com.meizu.mznfcpay.trade", "trade_order_no/*", 2);
    }

    @Override
    public boolean onCreate() {
        dbHelper = DatabaseHelper.getInstance(getContext());
        return true;
    }
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case 0 :
                builder.setTables("trade");
                break;
            case 1 :
                builder.setTables("trade");
                String aid = uri.getPathSegments().get(1);
                builder.appendWhere("(card_aid= ");
                builder.appendWhereEscapeString(aid);
                builder.appendWhere(")");
                break;
            case 2 :
                builder.setTables("trade");
                String orderNo = uri.getPathSegments().get(1);
                builder.appendWhere("(order_no= ");
                builder.appendWhereEscapeString(orderNo);
                builder.appendWhere(")");
                break;
            // An unmatched URI sets no table, so the query below fails and is caught, and null is
            // returned.
            default:
                break;
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = null;
        // Any exception from the query is logged with the selection and its arguments, and null is
        // returned in place of a cursor.
        try {
            c = builder.query(db,
                    projection, selection, selectionArgs, null, null, sortOrder);
            c.setNotificationUri(getContext().getContentResolver(), tradeUri);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("TradeContentProvider", "query() selection: "+selection+", selectionArgs: "+(selectionArgs!=null?Arrays.asList(selectionArgs):null));
        }

        return c;
    }
    @Override
    public String getType(Uri uri) {
        return null;
    }
    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
        Log.i("TradeContentProvider", "insert begin uri = "+url);
        Uri ret = null;
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        long rowId = sqlDB.insert("trade", null, initialValues);
        Log.i("TradeContentProvider", "insert end rowId = "+rowId);
        // A failed insert returns -1, which yields null with no notification.
        if (rowId > 0) {
            ret = ContentUris.withAppendedId(url, rowId);
            notifyChange(ret, null);
        }
        return ret;
    }
    @Override
    public int delete(Uri url, String selection, String[] selectionArgs) {
        Log.i("TradeContentProvider", "TradeContentProvider delete url = "+url);
        int uriType = uriMatcher.match(url);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        String where = null;
        // Code 0 and unmatched URIs leave the extra clause null, so the caller's selection is used
        // alone.
        switch (uriType) {
            case 0 :
                break;
            case 1 :
                String aid = url.getPathSegments().get(1);
                where = "card_aid = " + DatabaseUtils.sqlEscapeString(aid);
                break;
            case 2 :
                String orderNumber = url.getPathSegments().get(1);
                where = "order_no = " + DatabaseUtils.sqlEscapeString(orderNumber);
                break;
        }
        // concatenateWhere keeps a clause alone when the other is empty, or else gives
        // "(selection) AND (where)". Example: "amount>?" with trade_aid/A1 gives (amount>?) AND
        // (card_aid = 'A1'). If both are empty the clause is null, and every trade row is deleted.
        String whereClause = DatabaseUtils.concatenateWhere(selection, where);
        count = db.delete("trade", whereClause, selectionArgs);
        if (count > 0) {
            notifyChange(url, null);
        }
        return count;
    }
    @Override
    public int update(Uri url, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        Log.i("TradeContentProvider", "TradeContentProvider update begin uri = "+url);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String where;
        switch (uriMatcher.match(url)) {
            case 0:
                count = db.update("trade", values, selection , selectionArgs);
                break;
            // The escaped aid is ANDed with the caller's selection in parentheses when that
            // selection is non-empty; selectionArgs still bind into the caller's part.
            case 1:
                String aid = url.getPathSegments().get(1);
                where = "card_aid=" + DatabaseUtils.sqlEscapeString(aid) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                count = db.update("trade", values, where, selectionArgs);
                break;
            case 2:
                String orderNo = url.getPathSegments().get(1);
                where = "order_no=" + DatabaseUtils.sqlEscapeString(orderNo) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                count = db.update("trade", values, where, selectionArgs);
                break;
        }
        // Notifies the request URI even when no rows were updated.
        notifyChange(url, null);
        Log.i("TradeContentProvider", "TradeContentProvider update end affectedRows = "+count);
        return count;
    }
    private void notifyChange(Uri uri, ContentObserver observer) {
        Context context = getContext();
        ContentResolver resolver = context.getContentResolver();
        resolver.notifyChange(uri, observer);
    }
}
