/*
 * Card queries here read the card content provider through the app's ContentResolver and turn rows
 * into items with CardRowMapper. The lock flag lives apart from the rows, in one private
 * preferences file that updateSecurityLock writes and isSecurityLocked reads.
 */
package com.meizu.mznfcpay.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.db.cardloader.CardRowMapper;
import com.meizu.mznfcpay.model.BaseCardItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The static card store under the name that callers from other versions import: the reads of
 * {@link CardStore} (getAllCards, getCardByAid, getCardsByTypes, isSameCardList...), plus the
 * lookups those callers need that CardStore lacks.
 */
public class CardDatabase extends CardStore {

    /**
     * Card rows whose card_status equals status, in insertion order; empty on no match or a query
     * error. Pay accounts are not card rows and are never included.
     */
    public static List<BaseCardItem> queryCardsByStatus(int status) {
        List<BaseCardItem> cards = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The status becomes the single selection argument; status 3 turns into
            // "card_status=?" with "3". Rows come back oldest first.
            cursor = MeizuPayApp.getInstance().getContentResolver().query(Provider.cardUri,
                    CardRowMapper.columns, "card_status=?", new String[]{String.valueOf(status)},
                    "insert_time ASC");
            // A null cursor from the resolver leaves the list empty instead of failing.
            while (cursor != null && cursor.moveToNext()) {
                cards.add(CardRowMapper.readCard(cursor));
            }
        } catch (Exception e) {
            // An error in the middle of reading keeps the cards read so far, so the list can be
            // partial.
            e.printStackTrace();
        } finally {
            // The cursor is closed on both success and error.
            if (cursor != null) {
                cursor.close();
            }
        }
        return cards;
    }

    /** The card row of the aid, as {@link #getCardByAid(String)} reads it. */
    public static BaseCardItem queryCard(String aid) {
        return getCardByAid(aid);
    }

    /**
     * Locks every secure card when no security guard (phone lock) protects them and unlocks them
     * when one does. The state is kept once for all cards and read by BaseCardItem.isSecurityLock().
     */
    public static void updateSecurityLock(boolean hasSecurityGuard) {
        // The flag is stored inverted: hasSecurityGuard false stores true, so isSecurityLocked
        // then reports true.
        securityPrefs().edit().putBoolean("security_lock", !hasSecurityGuard).apply();
    }

    public static boolean isSecurityLocked() {
        // This reads false until updateSecurityLock has run once.
        return securityPrefs().getBoolean("security_lock", false);
    }

    private static SharedPreferences securityPrefs() {
        // Both the writer and the reader go through this one file name, so they always see the
        // same flag.
        return MeizuPayApp.getInstance().getSharedPreferences("card_security", Context.MODE_PRIVATE);
    }

}
