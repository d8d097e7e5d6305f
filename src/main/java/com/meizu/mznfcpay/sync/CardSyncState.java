package com.meizu.mznfcpay.sync;

import android.content.Context;

import com.meizu.mznfcpay.common.util.SharedPrefsManager;

/**
 * Whether the bank cards' trades and messages have been synced once from the card network
 * (UpayTradeSyncService); until then pushed trade notifications are skipped.
 */
public class CardSyncState {
    public static boolean isTradeSynced(Context context) {
        // False until setSynced(true) has been written, so a fresh install counts as not synced.
        return SharedPrefsManager
                .create(context)
                .getPreferences()
                .getBoolean("trade_synced", false);
    }

    public static void setSynced(Context context, boolean synced) {
        // apply writes to disk later, but the next read in this process already sees the new
        // value.
        SharedPrefsManager
                .create(context)
                .getEditor()
                .putBoolean("trade_synced", synced)
                .apply();
    }

    /**
     * Kept in memory only: a new process starts with false.
     */
    private static volatile boolean syncing;

    /** A trade sync is running (set by whoever starts it, cleared by UpayTradeSyncService at its end). */
    public static void setSyncing(boolean value) {
        syncing = value;
    }

    public static boolean isSyncing() {
        return syncing;
    }
}
