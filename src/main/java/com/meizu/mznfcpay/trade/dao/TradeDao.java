/*
 * Reads and writes trade rows through the content provider at Provider.tradeUri. Single writes
 * first call exists() to choose between insert and update. Like the three-argument status update
 * and deleteByTypes, they go through a lazily built AsyncQueryHandler when called on the main
 * thread, and run blocking on any other thread. Batch writes (saveTrades, insertTrades) are always
 * blocking and send all their rows in one applyBatch call. Reads return TradeItem objects built by
 * TradeQuery.fromCursor.
 */
package com.meizu.mznfcpay.trade.dao;

import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.job.ResponseCallback;
import com.meizu.mznfcpay.trade.model.TradeItem;

import java.util.ArrayList;
import java.util.List;

public class TradeDao {

    private Context context;
    /**
     * Built by ensureHandler on the first main-thread write and reused afterwards; stays null
     * while every call comes from background threads.
     */
    private TradeQueryHandler handler;

    public TradeDao(Context mContext) {
        context = mContext;
    }

    /**
     * Null items and items whose status is "1000" are dropped; on the main thread the write is
     * queued with token 0 and its completion is not observed.
     */
    public void saveTrade(TradeItem item, String aid) {
        saveInternal(item, aid, isMainThread());
    }

    /**
     * Existence is checked per item before the batch runs, so it only sees rows already stored;
     * two items with the same key in one list are each judged against the table alone.
     */
    public void saveTrades(List<TradeItem> items, String aid) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // This delete runs synchronously, so it completes before the batch below.
        deleteBusPayRecords();

        for (TradeItem item : items) {
            if (item != null) {
                ContentProviderOperation operation;
                // For type "1000", exists() matches by time and amount instead of by order number
                // and type.
                boolean exists = exists(item.getOrderNo(), item.getTradeType(), item.getTradeTime(), item.getTradeAmount());
                if (!exists) {
                    ContentValues values = item.toContentValues(aid);
                    operation = ContentProviderOperation.newInsert(Provider.tradeUri).withValues(values).build();
                } else {
                    // An existing row only gets its status and amount changed; its other columns
                    // keep their stored values.
                    ContentValues values = new ContentValues();
                    values.put("trade_status", item.getTradeStatus());
                    values.put("trade_amount", item.getTradeAmount());
                    operation = ContentProviderOperation.newUpdate(Provider.tradeUri)
                            .withSelection(
                                    "order_no =? AND trade_type =?",
                                    new String[]{item.getOrderNo(), item.getTradeType()})
                            .withValues(values)
                            .build();
                }

                operations.add(operation);
                Logger.get("TradeDaoImpl").debug("insertTradesBlocking, operation = [" + operation + "]");
            }
        }

        // An empty or all-null list sends nothing; a failed batch is logged with its size and
        // swallowed, so the caller is not told.
        if (operations.size() > 0) {
            try {
                context.getContentResolver().applyBatch("com.meizu.mznfcpay.trade", operations);
            } catch (Exception e) {
                Logger.get("TradeDaoImpl").error("Add trades to db failed, count:" + operations.size());
            }
        }
    }

    /**
     * Stores the trades not yet in the table, in one blocking batch; rows already stored (same
     * order number and type) are left as they are.
     */
    public void insertTrades(List<TradeItem> items, String payChannel) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (TradeItem item : items) {
            // Unlike saveTrades, nothing is deleted first, existing rows are not touched and no
            // status is filtered out.
            if (item != null && !exists(item.getOrderNo(), item.getTradeType(), item.getTradeTime(), item.getTradeAmount())) {
                operations.add(ContentProviderOperation.newInsert(Provider.tradeUri)
                        .withValues(item.toContentValues(payChannel)).build());
            }
        }
        if (operations.size() > 0) {
            try {
                context.getContentResolver().applyBatch("com.meizu.mznfcpay.trade", operations);
            } catch (Exception e) {
                Logger.get("TradeDaoImpl").error("Insert trades failed, count:" + operations.size());
            }
        }
    }

    /** The stored trades matching the selection, with their ext_data values; empty on none. */
    public List<TradeItem> queryTrades(String selection, String[] selectionArgs) {
        List<TradeItem> trades = new ArrayList<>();
        // A null projection returns every column, which is needed because ext_data is read here
        // and not by fromCursor.
        Cursor cursor = context.getContentResolver().query(Provider.tradeUri, null, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    TradeItem item = TradeQuery.fromCursor(cursor);
                    item.readExtData(cursor.getString(cursor.getColumnIndex("ext_data")));
                    trades.add(item);
                }
            } finally {
                cursor.close();
            }
        }
        return trades;
    }

    /** The stored trade of the order on the card (of the type, when one is given); null when none. */
    public TradeItem find(String orderNo, String tradeType, String cardAid) {
        // No sort order is given, so when several rows match, the first row the provider returns
        // is used.
        List<TradeItem> trades = tradeType == null
                ? queryTrades("order_no =? AND card_aid =?", new String[]{orderNo, cardAid})
                : queryTrades("order_no =? AND trade_type =? AND card_aid =?", new String[]{orderNo, tradeType, cardAid});
        return trades.isEmpty() ? null : trades.get(0);
    }

    /** Sets the status of every stored trade of the card. */
    public void updateStatus(String cardAid, String tradeStatus) {
        ContentValues values = new ContentValues();
        values.put("trade_status", tradeStatus);
        // Always blocking, even on the main thread, unlike the three-argument overload.
        context.getContentResolver().update(Provider.tradeUri, values, "card_aid = ?", new String[]{cardAid});
    }

    /**
     * On the main thread this queues an async update with token 1; on other threads it updates
     * directly.
     */
    public void updateStatus(String orderNo, String aTradeType, String tradeStatus) {
        updateStatusInternal(orderNo, aTradeType, tradeStatus, isMainThread());
    }

    /**
     * Deletes every trade record of the card aid (the card is gone).
     */
    public void removeTrades(String aid) {
        // Runs blocking on whatever thread calls it.
        context.getContentResolver().delete(Provider.tradeUri, "card_aid=?", new String[]{aid});
    }

    /**
     * Deletes the order's rows that match either type, asynchronously on the main thread and
     * directly on other threads.
     */
    public void deleteByTypes(String tradeId, String aTradeType, String aTradeType2) {
        // The order number goes into the URI path and only the two types go into the selection.
        Uri uri = Uri.parse(Provider.tradeOrderNoUri + "/" + tradeId);
        String selection = "trade_type = ? OR trade_type = ?";
        String[] selectionArgs = new String[]{aTradeType, aTradeType2};
        if (!isMainThread()) {
            context.getContentResolver().delete(uri, selection, selectionArgs);
            return;
        }
        ensureHandler();
        handler.startDelete(2, null, uri, selection, selectionArgs);
    }

    /**
     * Every caller reaches this only on the main thread, so the AsyncQueryHandler binds to the
     * main looper and its completion callbacks run there.
     */
    private void ensureHandler() {
        if (this.handler == null) {
            this.handler = new TradeQueryHandler(context.getContentResolver());
        }
    }

    private void updateStatusInternal(String orderNo, String aTradeType, String tradeStatus, boolean asyncQuery) {

        ContentValues values = new ContentValues();
        values.put("trade_status", tradeStatus);
        Uri uri = Provider.tradeUri;

        // asyncQuery is the isMainThread() result passed in by updateStatus.
        if (asyncQuery) {
            ensureHandler();
            handler.startUpdate(1, null, uri,
                    values, "order_no =? AND trade_type =?",
                    new String[]{orderNo, aTradeType});
            return;
        }

        context.getContentResolver().update(uri,
                values, "order_no =? AND trade_type =?",
                new String[]{orderNo, aTradeType});
    }

    private void saveInternal(TradeItem item, String aid, boolean isMainThread) {
        // A status of "1000" means nothing is written at all.
        if (item == null || "1000".equals(item.getTradeStatus())) {
            return;
        }

        // The full row is used in both branches, so an update here overwrites every column
        // toContentValues fills, unlike the two-column update in saveTrades.
        ContentValues values = item.toContentValues(aid);
        // The existence query runs synchronously on the calling thread; on the main thread only
        // the write that follows is deferred.
        boolean exists = exists(item.getOrderNo(), item.getTradeType(), item.getTradeTime(), item.getTradeAmount());
        if (isMainThread) {
            ensureHandler();
            if (exists) {
                handler.startUpdate(0, null, Provider.tradeUri, values,
                        "order_no =? AND trade_type =?",
                        new String[]{item.getOrderNo(), item.getTradeType()});
            } else {
                handler.startInsert(0, null, Provider.tradeUri, values);
            }
            return;
        }
        if (exists) {
            context.getContentResolver().update(Provider.tradeUri, values,
                    "order_no =? AND trade_type =?",
                    new String[]{item.getOrderNo(), item.getTradeType()});
        } else {
            context.getContentResolver().insert(Provider.tradeUri, values);
        }
    }

    /**
     * Returns whether a matching row is stored. Only the row count matters, so just card_aid is
     * projected. A query that throws is printed and counts as not found, which makes callers
     * insert.
     */
    private boolean exists(String orderNo, String aTradeType, String aTradeTime, int aTradeAmount) {
        Cursor cursor = null;
        int count = 0;
        String[] projection = new String[]{"card_aid"};
        try {
            // Type "1000" rows are matched by time and amount, with the amount passed as its
            // decimal string (150 is compared as "150"); every other type is matched by order
            // number and type.
            if (TextUtils.equals(aTradeType, "1000")) {
                cursor = context.getContentResolver().query(Provider.tradeUri, projection,
                        "trade_time =? AND trade_amount =?",
                        new String[]{aTradeTime, String.valueOf(aTradeAmount)}, null);

            } else {
                cursor = context.getContentResolver().query(Provider.tradeUri, projection,
                        "order_no =? AND trade_type =?",
                        new String[]{orderNo, aTradeType}, null);
            }
            count = cursor != null ? cursor.getCount() : 0;
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The count is read before close in finally; a query exception leaves the cursor null, so
        // the result is false.
        return cursor != null && count > 0;
    }

    /**
     * Removes type "2" rows whose order number matches the LIKE pattern "bus_pay_%", before
     * saveTrades stores the new list.
     */
    private void deleteBusPayRecords() {
        context.getContentResolver().delete(Provider.tradeUri, "trade_type = ? AND order_no LIKE ?", new String[]{"2", "bus_pay_%"});
    }

    /**
     * The insert, update and delete completions only call the default handlers; only query results
     * with token 3 do any work.
     */
    private class TradeQueryHandler extends AsyncQueryHandler {
        private TradeQueryHandler(ContentResolver contentResolver) {
            super(contentResolver);
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            super.onInsertComplete(token, cookie, uri);
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            super.onUpdateComplete(token, cookie, result);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            // A result is passed on only for token 3, a non-empty cursor and a non-null cookie,
            // which must be a ResponseCallback; only the first row is read.
            if (token == 3 && cursor != null && cursor.moveToFirst()) {
                TradeItem tradeItem = TradeQuery.fromCursor(cursor);
                if (cookie != null) {
                    ((ResponseCallback) cookie).onResponse(tradeItem);
                }
            }
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            super.onDeleteComplete(token, cookie, result);
        }
    }

    private static boolean isMainThread() {
        // Threads without a looper get null here, so they count as background threads.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
