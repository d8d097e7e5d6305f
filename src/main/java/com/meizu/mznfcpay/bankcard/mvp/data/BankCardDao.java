/*
 * Static helpers over Provider.cardUri through the ContentResolver: existence checks, reading one
 * card, inserting, and updating the status columns of rows matched by virtual_card_ref_id. Every
 * update goes through updateByRefId, which does nothing for an empty ref id. Every existence check
 * goes through hasRows, which closes the cursor. The phone binding is written to a private
 * SharedPreferences file keyed by ref id.
 */
package com.meizu.mznfcpay.bankcard.mvp.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.db.CardDaoImpl;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.db.cardloader.CardRowMapper;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.util.CardNumberHasher;

/**
 * Bank card rows of the card table: a bank card is found by its virtual card ref id, or by the
 * hash of its number. The phone bound to a card is kept in preferences, the table has no column
 * for it.
 */
public class BankCardDao {
    private static final String PREFS_PHONE = "bank_card_phone";

    private BankCardDao() {
    }

    /** Whether a bank card with this plain card number is already stored. */
    public static boolean hasCard(Context context, String cardNumber) {
        // An empty number never matches; otherwise it is hashed with CardNumberHasher and compared
        // with card_number_md5 of type-0 rows, so the plain number is not part of the query.
        if (TextUtils.isEmpty(cardNumber)) {
            return false;
        }
        Cursor cursor = context.getContentResolver().query(Provider.cardUri, new String[]{"_id"},
                "card_type = ? and card_number_md5 = ?",
                new String[]{"0", CardNumberHasher.hash(cardNumber, null)}, null);
        return hasRows(cursor);
    }

    public static boolean isCardExists(Context context, String virtualCardRefId) {
        if (TextUtils.isEmpty(virtualCardRefId)) {
            return false;
        }
        return hasRows(CardRowMapper.queryByVirtualRefId(context, virtualCardRefId));
    }

    public static BankCardItem queryByRefId(Context context, String virtualCardRefId) {
        if (TextUtils.isEmpty(virtualCardRefId)) {
            return null;
        }
        Cursor cursor = CardRowMapper.queryByVirtualRefId(context, virtualCardRefId);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first matching row is read; a row that CardRowMapper maps to anything other
            // than a BankCardItem yields null.
            if (cursor.moveToFirst()) {
                BaseCardItem item = CardRowMapper.readCard(cursor);
                if (item instanceof BankCardItem) {
                    return (BankCardItem) item;
                }
            }
        } finally {
            // Closed in finally, so the cursor is released on every return path.
            cursor.close();
        }
        return null;
    }

    public static void saveCard(BankCardItem cardItem) {
        // Inserts through CardDaoImpl with the application context, whatever context the caller
        // holds.
        new CardDaoImpl(MeizuPayApp.getAppContext()).insert(cardItem);
    }

    public static void updateActivateStatus(Context context, String virtualCardRefId, int activateStatus) {
        ContentValues values = new ContentValues();
        values.put("card_activate_status", activateStatus);
        updateByRefId(context, virtualCardRefId, values);
    }

    /**
     * Activation state of a card as the activation flow reports it: the aid when one is given, the
     * card status when not negative, the activate status, and the card's extra data when given.
     */
    public static void updateActivateStatus(Context context, String virtualCardRefId, String cardAid,
                                            int cardStatus, int activateStatus, String extData) {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(cardAid)) {
            values.put("card_aid", cardAid);
        }
        // A negative cardStatus leaves card_status untouched; -1 updates only the activate status
        // plus whatever aid and ext data are given.
        if (cardStatus >= 0) {
            values.put("card_status", cardStatus);
        }
        values.put("card_activate_status", activateStatus);
        // An empty string still overwrites ext_data; only null skips it, unlike cardAid, where
        // empty also skips.
        if (extData != null) {
            values.put("ext_data", extData);
        }
        updateByRefId(context, virtualCardRefId, values);
    }

    /** Activation failed: status 5. */
    public static void markActivateFailed(Context context, String virtualCardRefId) {
        updateActivateStatus(context, virtualCardRefId, 5);
    }

    public static void updateCardStatus(Context context, String virtualCardRefId, String cardAid, int cardStatus) {
        ContentValues values = new ContentValues();
        // Unlike the six-argument updateActivateStatus, both columns are always written, a null
        // aid included.
        values.put("card_aid", cardAid);
        values.put("card_status", cardStatus);
        updateByRefId(context, virtualCardRefId, values);
    }

    public static void bindPhone(Context context, String virtualCardRefId, String phone) {
        context.getSharedPreferences(PREFS_PHONE, Context.MODE_PRIVATE).edit()
                .putString(virtualCardRefId, phone).apply();
    }

    private static void updateByRefId(Context context, String virtualCardRefId, ContentValues values) {
        // Without a ref id the update is skipped rather than run with an empty selection argument.
        if (TextUtils.isEmpty(virtualCardRefId)) {
            return;
        }
        context.getContentResolver().update(Provider.cardUri, values,
                "virtual_card_ref_id = ?", new String[]{virtualCardRefId});
    }

    private static boolean hasRows(Cursor cursor) {
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }
}
