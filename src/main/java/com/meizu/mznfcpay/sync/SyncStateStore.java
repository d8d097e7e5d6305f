/*
 * Keeps three boolean flags in shared preferences through SharedPrefsManager: card_synced,
 * se_card_synced and card_syncing, each false until set. CardSyncService uses them to tell whether
 * a one-time step has run and whether a sync is in progress; writes use apply, so they are saved
 * asynchronously.
 */
package com.meizu.mznfcpay.sync;

import android.content.Context;

import com.meizu.mznfcpay.common.util.SharedPrefsManager;

@Deprecated
public class SyncStateStore {
    public static boolean isCardSynced(Context context) {
        return SharedPrefsManager
                .create(context)
                .getPreferences()
                .getBoolean("card_synced", false);
    }

    public static void setCardSynced(Context context) {
        SharedPrefsManager
                .create(context)
                .getEditor()
                .putBoolean("card_synced", true)
                .apply();
    }

    public static void clearCardSynced(Context context) {
        SharedPrefsManager.create(context)
                .getEditor()
                .putBoolean("card_synced", false)
                .apply();
    }


    /**
     * While true, CardSyncService skips the secure element restore unless the supported bus card
     * list changed.
     */
    public static boolean isSeCardSynced(Context context) {
        return SharedPrefsManager
                .create(context)
                .getPreferences()
                .getBoolean("se_card_synced", false);
    }

    public static void setSeCardSynced(Context context) {
        SharedPrefsManager.create(context)
                .getEditor()
                .putBoolean("se_card_synced", true)
                .apply();
    }

    public static void clearSeCardSynced(Context context) {
        SharedPrefsManager.create(context)
                .getEditor()
                .putBoolean("se_card_synced", false)
                .apply();
    }


    /**
     * Set to true when a sync starts and back to false by finishSync or the timeout task.
     */
    public static void setCardSyncing(Context context, boolean state) {
        SharedPrefsManager
                .create(context)
                .getEditor()
                .putBoolean("card_syncing", state)
                .apply();
    }

    public static boolean isCardSyncing(Context context) {
        return SharedPrefsManager
                .create(context)
                .getPreferences()
                .getBoolean("card_syncing", false);
    }
}
