/*
 * Reads and writes card rows through the content provider at Provider.cardUri. On the main thread
 * each write goes through a lazily created AsyncQueryHandler; on any other thread the same call
 * runs directly on the ContentResolver. Setting the default card first loads every card row and
 * merges in cards built from PayAccountDao accounts. Only if the requested card exists among them
 * does it apply one batch that clears the other default flags and sets the chosen one. Integer
 * tokens passed to the handler tell its completion callbacks which operation finished.
 */
package com.meizu.mznfcpay.db;

import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.alipaycode.db.PayAccountDao;
import com.meizu.mznfcpay.alipaycode.db.PayAccountInfo;
import com.meizu.mznfcpay.alipaycode.model.AliCardItem;
import com.meizu.mznfcpay.alipaycode.model.AlibusCardItem;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.common.util.ListUtils;
import com.meizu.mznfcpay.db.cardtype.CardAddChecker;
import com.meizu.mznfcpay.db.cardloader.CardRowMapper;
import com.meizu.mznfcpay.model.BaseCardItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class CardDaoImpl implements CardDao {
    /**
     * Created by initHandler only on main-thread paths and then reused by every async operation,
     * so its completion callbacks also run on the main thread.
     */
    private CardQueryHandler asyncHandler;
    private Context context;

    public CardDaoImpl(Context context) {
        this.context = context;
    }

    /**
     * Tokens used here: 0 is the default-card query, 2 an insert, 3, 4, 5 and 6 updates, and 7 a
     * delete.
     */
    private class CardQueryHandler extends AsyncQueryHandler {
        private CardQueryHandler(ContentResolver context) {
            super(context);
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            super.onInsertComplete(token, cookie, uri);
            // Only inserts log on completion; the cookie is the BaseCardItem that insertCardImpl
            // passed, so its toString appears in the log.
            if (token == 2 && cookie != null)
                Logger.get("CardDaoImpl").i("async insert BusCard complete. " + cookie.toString());
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            super.onUpdateComplete(token, cookie, result);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            // Token 0 comes from setDefaultCard: the cookie is Pair(cardType, aid) and the cursor
            // covers every card row, which updateDefaultCardImpl reads and closes.
            if (token == 0) {
                Pair cookiePair = (Pair) cookie;
                int cardType = (int) cookiePair.first;
                String aid = (String) cookiePair.second;
                updateDefaultCardImpl(cardType, aid, cursor);
            } else if (token == 1) {
                // For token 1, the first row is taken as the current default; a null or empty
                // cursor, or a first row not flagged default, leads to setDefaultCard with the
                // cookie's type and aid.
                boolean needSwitch = true;
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    BaseCardItem defCard = CardRowMapper.readCard(cursor);
                    if (defCard != null && defCard.isDefaultCard()) {
                        needSwitch = false;
                    }
                }

                if (needSwitch) {
                    Pair cookiePair = (Pair) cookie;
                    int cardType = (int) cookiePair.first;
                    String aid = (String) cookiePair.second;

                    setDefaultCard(cardType, aid);
                }
            }
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            super.onDeleteComplete(token, cookie, result);
        }
    }

    private void initHandler() {
        if (asyncHandler == null) {
            asyncHandler = new CardQueryHandler(context.getContentResolver());
        }
    }

    /**
     * On the main thread the full card query runs in the background and finishes in
     * onQueryComplete with token 0; elsewhere it runs inline. Both paths end in
     * updateDefaultCardImpl with the same unfiltered cursor.
     */
    public void setDefaultCard(int cardType, String aid) {
        if (isMainThread()) {
            Pair pair = Pair.create(cardType, aid);
            initHandler();
            asyncHandler.startQuery(0, pair, Provider.cardUri, CardRowMapper.columns, null, null, null);
        } else {
            setDefaultCardSync(cardType, aid);
        }
    }

    /**
     * Any exception from the query or the flag update is swallowed, so a failure leaves the
     * default flags as they were and reports nothing; the finally block closes the cursor even if
     * updateDefaultCardImpl already did.
     */
    private void setDefaultCardSync(int cardType, String aid) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                Provider.cardUri,
                CardRowMapper.columns,
                null, null, null
            );

            updateDefaultCardImpl(cardType, aid, cursor);
        } catch (Exception ex) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * On the main thread the insert is queued and this returns before the row exists; on other
     * threads it completes before returning.
     */
    @Override
    public void insert(BaseCardItem card) {
        insertCardImpl(card, isMainThread());
    }

    @Override
    public void deleteCard(String aid) {
        deleteCardImpl(aid, isMainThread());
    }

    /**
     * Runs synchronously whatever the thread; returns 0 when the cursor is null or no row matches,
     * and with several matches only the first row counts.
     */
    public int getCardStatus(String aid) {
        int status = 0;
        Cursor cursor = context.getContentResolver().query(
            Provider.cardUri, new String[]{"card_status"}, "card_aid=?", new String[]{aid}, null
        );

        if (cursor != null) {
            if (cursor.moveToNext())
                status = cursor.getInt(cursor.getColumnIndex("card_status"));

            cursor.close();
        }

        return status;
    }

    @Override
    public void updateCard(String aid, ContentValues cv) {
        // The aid is matched against virtual_card_ref_id, not card_aid; updateCardByAid targets
        // the card URI path instead.
        updateCardByRefIdImpl(aid, cv, isMainThread());
    }

    public void updateCardByAid(String aid, ContentValues cv) {
        updateCardByAidImpl(aid, cv, isMainThread());
    }

    @Override
    public void updateCards(Set<String> aids, ContentValues cv) {
        updateCardsByRefIdsImpl(aids, cv, isMainThread());
    }

    /**
     * Passing -1 for status or type leaves that column out of the update.
     */
    public void updateCardStatus(String aid, int status, int type) {
        updateCardStatusImpl(aid, status, type, isMainThread());
    }

    public BaseCardItem getDefaultCard() {
        BaseCardItem defCard = null;
        Cursor cursor = null;
        try {
            cursor = CardRowMapper.queryDefaultCard(context);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    defCard = CardRowMapper.readCard(cursor);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return defCard;
    }

    /**
     * Key and value are both the aid, so duplicate rows collapse into one entry; an exception part
     * way through returns whatever was collected so far.
     */
    public Hashtable<String, String> getAllAids() {
        Hashtable<String, String> ret = new Hashtable<>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(Provider.cardUri,
                new String[]{"card_aid"}, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String aid = cursor.getString(cursor.getColumnIndex("card_aid"));
                        ret.put(aid, aid);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return ret;
    }

    /**
     * A null or empty aid returns false without touching the provider.
     */
    @Override
    public boolean hasCard(String aid) {
        boolean hasCard = false;
        if (TextUtils.isEmpty(aid))
            return hasCard;

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(Provider.cardUri,
                new String[]{"card_aid"},
                "card_aid=?", new String[]{aid}, null);
            if (cursor != null) {
                hasCard = cursor.getCount() > 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return hasCard;
    }

    /**
     * Returns the first matching row, or null for an empty aid, no match, or an exception.
     */
    @Override
    public BaseCardItem getCard(String aid) {
        BaseCardItem card = null;
        if (TextUtils.isEmpty(aid))
            return card;

        Cursor cursor = null;
        try {
            cursor = CardRowMapper.queryByAid(context, aid);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    card = CardRowMapper.readCard(cursor);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return card;
    }

    /**
     * With both status and type equal to -1 the ContentValues is empty; rows are selected by
     * card_aid.
     */
    private void updateCardStatusImpl(String aid, int status, int type, boolean isAsync) {
        ContentValues cv = new ContentValues();
        if (status != -1)
            cv.put("card_status", status);
        if (type != -1)
            cv.put("card_activate_status", type);

        String where = "card_aid = ?";
        String[] whereArgs = new String[]{String.valueOf(aid)};
        if (isAsync) {
            initHandler();
            asyncHandler.startUpdate(5, null, Provider.cardUri, cv, where, whereArgs);
        } else {
            context.getContentResolver().update(Provider.cardUri, cv, where, whereArgs);
        }
    }

    /**
     * A null card is ignored; on the async path the card is the cookie that onInsertComplete logs.
     */
    private void insertCardImpl(BaseCardItem card, boolean async) {
        if (card == null)
            return;

        ContentValues cv = card.toContentValues();
        if (async) {
            initHandler();
            asyncHandler.startInsert(2, card, Provider.cardUri, cv);
        } else {
            Uri uri = context.getContentResolver().insert(Provider.cardUri, cv);
            if (uri != null)
                Logger.get("CardDaoImpl").i("insert card complete. " + card.toString());
        }
    }

    /**
     * The value named aid is matched against virtual_card_ref_id, so the same id space as
     * updateCard is used.
     */
    private void deleteCardImpl(String aid, boolean async) {
        if (TextUtils.isEmpty(aid))
            return;

        if (async) {
            initHandler();
            asyncHandler.startDelete(7, aid, Provider.cardUri,
                "virtual_card_ref_id = ?", new String[]{aid});
        } else {
            context.getContentResolver().delete(Provider.cardUri,
                "virtual_card_ref_id = ?", new String[]{aid});
        }
    }

    /**
     * foundCard becomes true if a local row's aid equals aid, or if any account card has cardType.
     * For example, an Alipay account whose card type equals cardType counts as found even when no
     * local row carries that aid.
     */
    private void updateDefaultCardImpl(int cardType, String aid, Cursor cursor) {
        boolean foundCard = false;
        ArrayList<BaseCardItem> localCards = new ArrayList<>();

        // moveToNext from the initial position lands on the first row, and the do-while then reads
        // each row once; an empty cursor skips the loop and is not closed here.
        if (cursor != null && cursor.moveToNext()) {
            foundCard = false;

            do {
                BaseCardItem card = CardRowMapper.readCard(cursor);
                if (TextUtils.equals(card.getCardAid(), aid))
                    foundCard = true;
                localCards.add(card);
            } while (cursor.moveToNext());

            cursor.close();
        }

        // Accounts are read synchronously; only ALIPAY and ALIBUS accounts yield a card, and other
        // account types are skipped.
        PayAccountDao accountDao = new PayAccountDao(MeizuPayApp.getAppContext());
        List<PayAccountInfo> accountInfos = accountDao.getAllAccounts();

        ArrayList<BaseCardItem> accountCards = new ArrayList<>();
        for (PayAccountInfo info : accountInfos) {
            BaseCardItem card = null;

            switch (info.getAccountType()) {
                case ALIPAY:
                    card = new AliCardItem(info);
                    break;

                case ALIBUS:
                    card = new AlibusCardItem(info);
                    break;
            }

            if (card == null)
                continue;

            accountCards.add(card);
            if (cardType == card.getCardType())
                foundCard = true;
        }

        // If the requested card is missing, a warning is logged and the flags stay unchanged.
        if (!foundCard) {
            Logger.get("CardDaoImpl").w("card not exists: cardType=" + cardType + ", aid=" + aid);
            return;
        }

        // Only a cardType accepted by CardAddChecker.isNonNegative reaches the flag update; note
        // that only the local rows and aid are passed on, not cardType.
        if (CardAddChecker.isNonNegative(cardType)) {
            setDefaultCardFlags(localCards, aid);
        } else {
            Logger.get("CardDaoImpl")
                .w("updateDefaultCardImpl Invalid cardType=" + cardType + ", aid=" + aid);
        }
    }

    /**
     * Targets a single row by appending aid to the card URI path. The log runs before the empty
     * check, so an empty aid logs a URI ending in a slash and then returns.
     */
    private void updateCardByAidImpl(String aid, ContentValues cv, boolean async) {
        Uri uri = Uri.parse(Provider.cardUri + "/" + aid);
        Log.d("CardDaoImpl", "updateCardByAidImpl: " + uri);

        if (TextUtils.isEmpty(aid))
            return;
        if (async) {
            initHandler();
            asyncHandler.startUpdate(4, null, uri, cv, null, null);
        } else {
            context.getContentResolver().update(uri, cv, null, null);
        }
    }

    private void updateCardByRefIdImpl(String refId, ContentValues cv, boolean async) {
        if (TextUtils.isEmpty(refId))
            return;

        if (async) {
            initHandler();
            asyncHandler.startUpdate(3, null, Provider.cardUri, cv,
                "virtual_card_ref_id = ?", new String[]{refId});
        } else {
            context.getContentResolver().update(Provider.cardUri, cv,
                "virtual_card_ref_id = ?", new String[]{refId});
        }
    }

    /**
     * Builds one placeholder per id, so three ids give "virtual_card_ref_id in(?,?,?)"; an empty
     * set or null values return without an update.
     */
    private void updateCardsByRefIdsImpl(Set<String> refIds, ContentValues cv, boolean async) {
        if (refIds.size() <= 0 || cv == null)
            return;

        String[] whereArgs = new String[refIds.size()];
        int index = 0;
        for (String refId : refIds)
            whereArgs[index++] = String.valueOf(refId);
        String where = "virtual_card_ref_id in(" + TextUtils.join(",", Collections.nCopies(whereArgs.length, "?")) + ")";
        if (async) {
            initHandler();
            asyncHandler.startUpdate(6, null, Provider.cardUri, cv, where, whereArgs);
        } else {
            context.getContentResolver().update(Provider.cardUri, cv, where, whereArgs);
        }
    }

    /**
     * hasDefaultCard starts true only for a non-empty aid, and a local card already default with
     * that aid turns it off. Every other default card gets a clear operation. For cards A
     * (default) and B with aid B, the batch clears A and sets B; with aid A nothing is queued.
     */
    private boolean setDefaultCardFlags(List<BaseCardItem> localCards, String aid) {
        boolean ret = false;
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        boolean hasDefaultCard = false;
        if (!TextUtils.isEmpty(aid))
            hasDefaultCard = true;

        //clear the default flag of every other default card
        if (localCards != null && localCards.size() > 0) {
            for (BaseCardItem card : localCards) {
                String cardAid = card.getCardAid();
                if (card.isDefaultCard() && !TextUtils.isEmpty(cardAid) && cardAid.equals(aid)) {
                    hasDefaultCard = false;
                    continue;
                }

                if (card.isDefaultCard()) {
                    Uri uri = Uri.parse(Provider.cardUri + "/" + cardAid);
                    operations.add(ContentProviderOperation.newUpdate(uri)
                        .withValue("defalut_card", 0)
                        .build());
                }
            }
        }

        //set the card's default flag
        if (hasDefaultCard) {
            Uri uri = Uri.parse(Provider.cardUri + "/" + aid);
            operations.add(ContentProviderOperation.newUpdate(uri)
                .withValue("defalut_card", 1)
                .build());
        }

        // The result is true when the batch applied or when there was nothing to change, and false
        // only if applyBatch threw.
        if (!ListUtils.isNullOrEmpty(operations)) {
            try {
                context.getContentResolver().applyBatch("com.meizu.mznfcpay.card", operations);
                ret = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * A thread without a Looper gets null here, so it counts as off the main thread and takes the
     * synchronous path.
     */
    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
