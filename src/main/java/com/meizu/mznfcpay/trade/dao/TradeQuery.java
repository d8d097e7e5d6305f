/*
 * Builds CursorLoaders over stored trades, newest first, and turns cursor rows into TradeItem
 * objects. Each public loader factory applies the same filter, which hides rows of type "5" or "4"
 * with status "1006". Each one routes through createLoader, which picks the all-trades URI or a
 * per-card URI from the bundle.
 */
package com.meizu.mznfcpay.trade.dao;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.text.TextUtils;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.trade.model.TradeItem;

public abstract class TradeQuery implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Columns the loaders return; they include every column fromCursor reads, so these cursors can
     * be passed to it.
     */
    public  static final String[] PROJECTION = {
            "_id",
            "trade_time",
            "trade_amount",
            "trade_type",
            "location",
            "trade_status",
            "order_no",
            "card_aid"};

    /**
     * No bundle queries every card; a bundle with a non-empty card_aid queries tradeAidUri/aid; a
     * bundle with an empty or missing aid returns null. singleItem applies only on the per-card
     * path, where it appends " LIMIT 1" to the sort order.
     */
    private static Loader<Cursor> createLoader(String aSelection, String[] aSelectionArgs, Bundle bundle, boolean singleItem){
        String aid = bundle == null ? null : bundle.getString("card_aid");
        Loader<Cursor> loader = null;
        if (bundle == null) {
            loader = new CursorLoader(MeizuPayApp.getAppContext(), Provider.tradeUri, PROJECTION, aSelection, aSelectionArgs,
                    "trade_time DESC");
        } else if (!TextUtils.isEmpty(aid)) {
            String sortOrder = "trade_time DESC";
            if (singleItem) {
                sortOrder += " LIMIT 1";
            }
            loader = new CursorLoader(MeizuPayApp.getAppContext(),
                Uri.parse(Provider.tradeAidUri + "/" + aid), PROJECTION, aSelection, aSelectionArgs, sortOrder);
        }

        return loader;
    }

    /**
     * Every card's trades, with the same rows hidden as in loaderForCardAid.
     */
    public static Loader<Cursor> loaderForAllTrades() {
        return createLoader("NOT ((trade_type=? OR trade_type=?)AND(trade_status=?))",
                new String[]{"5", "4", "1006"}, null, false);
    }

    public static Loader<Cursor> loaderForCardAid(String aid, boolean singleItem) {
        Bundle bundle = new Bundle();
        bundle.putString("card_aid", aid);
        String condition = "NOT ((trade_type=? OR trade_type=?)AND(trade_status=?))";
        String[] args = {
                "5",
                "4",
                "1006"};
        return createLoader(condition, args, bundle, singleItem);
    }

    /**
     * Trades of one card (every card when aid is null); when time ("yyyy-MM-dd") is given, only
     * those of its month. Hides the same rows as loaderForCardAid.
     */
    public static Loader<Cursor> loaderForMonth(String aid, String time) {
        if (TextUtils.isEmpty(time)) {
            // With no time, the result equals loaderForAllTrades() or loaderForCardAid(aid,
            // false).
            return aid == null ? loaderForAllTrades() : loaderForCardAid(aid, false);
        }
        Bundle bundle = null;
        if (aid != null) {
            bundle = new Bundle();
            bundle.putString("card_aid", aid);
        }
        // time needs at least seven characters. Its first seven plus "%" form a LIKE pattern, so
        // "yyyy-MM-dd" becomes "yyyy-MM%" and keeps the trade_time values that start with that
        // year and month. An empty but non-null aid gives a null loader.
        return createLoader("NOT ((trade_type=? OR trade_type=?)AND(trade_status=?)) AND trade_time LIKE ?",
                new String[]{"5", "4", "1006", time.substring(0, 7) + "%"}, bundle, false);
    }

    /**
     * The cursor must sit on a row and hold the seven named columns; ext_data is not read here.
     */
    public static TradeItem fromCursor(Cursor cursor){
        return new TradeItem(
                cursor.getString(cursor.getColumnIndex("trade_time")),
                cursor.getString(cursor.getColumnIndex("location")),
                cursor.getInt(cursor.getColumnIndex("trade_amount")),
                cursor.getString(cursor.getColumnIndex("trade_type")),
                cursor.getString(cursor.getColumnIndex("order_no")),
                cursor.getString(cursor.getColumnIndex("trade_status")),
                cursor.getString(cursor.getColumnIndex("card_aid")));
    }
}
