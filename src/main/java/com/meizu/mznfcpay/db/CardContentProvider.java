/*
 * Serves the card table of the shared database through content URIs. Query, insert, update and
 * delete each open the database through the DatabaseHelper singleton fetched in onCreate, so
 * onCreate must run before any of them. The URI matcher picks the row filter: a virtual card ref
 * id path narrows queries and updates, a card aid path narrows updates only, and the bare card
 * path relies on the caller's selection alone. Writes then notify the content resolver so that
 * cursors registered by query can reload.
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

public class CardContentProvider extends ContentProvider {
    private DatabaseHelper dbHelper;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
      // Match codes: 0 is the whole table, 1 is card/<aid> and 2 is virtual_card/<refId>; "*"
      // matches exactly one path segment of any text. An unmatched URI gives -1.
      uriMatcher.addURI("com.meizu.mznfcpay.card", "card", 0);
      uriMatcher.addURI("com.meizu.mznfcpay.card", "card/*", 1);
      uriMatcher.addURI("com.meizu.mznfcpay.card", "virtual_card/*", 2);
    }

    @Override
    public boolean onCreate() {
        dbHelper = DatabaseHelper.getInstance(getContext());
        return true;
    }
    /**
     * Only code 2 adds a row filter; codes 0, 1 and unmatched URIs query the whole table, narrowed
     * only by the caller's selection.
     */
    @Override
    public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.i("CardContentProvider", "query url = "+url+", selection = "+selection);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("card");
        switch (uriMatcher.match(url)) {
            case 2://query by virtual cards refid
                String refId = url.getPathSegments().get(1);
                builder.appendWhere("(virtual_card_ref_id = ");
                // The ref id is quoted and escaped, so a quote inside it stays part of the value.
                // The builder ANDs this clause with the caller's selection.
                builder.appendWhereEscapeString(refId);
                builder.appendWhere(")");
                break;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = builder.query(db,
                projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor on the exact request URI, so it is told to reload when notifyChange
        // is called for that URI.
        c.setNotificationUri(getContext().getContentResolver(), url);
        return c;
    }
    /**
     * Only the bare card URI (code 0) reports a MIME type; every other URI returns null.
     */
    @Override
    public String getType(Uri uri) {
        String ret = null;
        switch (uriMatcher.match(uri)) {
            case 0:
                ret = "vnd.android.cursor.item/card";
                break;
        }
        return ret;
    }
    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
        Log.d("CardContentProvider", "insert uri = "+url.toString());
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        // The URI is not matched here, so any URI inserts into the card table.
        // SQLiteDatabase.insert returns -1 on failure, which gives a null result and no
        // notification.
        long rowId = sqlDB.insert("card", null, initialValues);
        Uri ret = null;
        if (rowId > 0) {
            ret = ContentUris.withAppendedId(url, rowId);
            notifyChange(ret, null);
        } else {
            Log.d("CardContentProvider", "Insert failed!");
        }
        return ret;
    }
    @Override
    public int delete(Uri url, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        // Only code 0 deletes anything; any other URI leaves count at 0 without touching the
        // database.
        switch (uriMatcher.match(url)) {
            case 0: //delete cards matching the selection
                count = db.delete("card", selection, selectionArgs);
                break;
        }
        if (count > 0) {
            // Notifies the authority URI rather than the request URI, and only when rows were
            // removed.
            notifyChange(Provider.cardAuthorityUri, null);
        }
        Log.d("CardContentProvider", "delete uri = "+url.toString()+" ret: "+count);
        return count;
    }
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.i("CardContentProvider", "CardContentProvider update uri = "+uri+", selection = "+selection);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        String where;

        switch (uriMatcher.match(uri)) {
            case 0:
                count = db.update("card", values, selection, selectionArgs);
                break;
            // The aid comes from the second path segment and is escaped. A non-empty caller
            // selection is wrapped in parentheses and ANDed, and selectionArgs still bind into it.
            // Example: card/A0001 with "status=?" gives card_aid='A0001' AND (status=?).
            case 1:
                // 根据card_aid更新卡信息
                String cardVendoreId = uri.getPathSegments().get(1);
                where = "card_aid=" + DatabaseUtils.sqlEscapeString(cardVendoreId) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                count = db.update("card", values,where, selectionArgs);
                break;
            case 2:
                String refId = uri.getPathSegments().get(1);
                where = "virtual_card_ref_id=" + DatabaseUtils.sqlEscapeString(refId) + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                count = db.update("card", values,where, selectionArgs);
                break;
        }

        // Runs whatever the count, so observers are told even when no row changed or the URI did
        // not match.
        notifyChange(Provider.cardAuthorityUri, null);

        Log.i("CardContentProvider", "CardContentProvider update count = "+count);
        return count;
    }
    private void notifyChange(Uri uri, ContentObserver observer) {
        Context context = getContext();
        ContentResolver resolver = context.getContentResolver();
        resolver.notifyChange(uri, observer);
    }
}
