/*
 * Holds two process-wide values for the NFC and SE layers: the SAK the controller answers with,
 * which setSak can also write to the default shared preferences under nfc_sak, and the SCP key set
 * used to open the eSE. Both sit in volatile statics, so any thread sees the latest write. release
 * clears only the in-memory SAK, never the stored one, and refreshSak picks the value for the card
 * that now answers.
 */
package com.meizu.mznfcpay.nfc;

import android.content.Context;
import android.preference.PreferenceManager;

import com.meizu.mznfcpay.MeizuPayApp;

import log.Logger2;

/**
 * Keeps the SAK the NFC controller should answer with; a persisted value survives a restart.
 */
public class SeKeyManager {
    private static final String KEY_SAK = "nfc_sak";
    /**
     * -1 means no SAK is set; release returns to this state.
     */
    private static volatile int sak = -1;

    public static void setSak(int value, boolean persist) {
        Logger2.info("SeKeyManager", "setSak " + value + " persist " + persist);
        // The in-memory value is always updated. Only a persist request made while an app context
        // exists also writes the preference, and apply() stores it in the background.
        sak = value;
        Context context = MeizuPayApp.getContext();
        if (persist && context != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_SAK, value).apply();
        }
    }

    /**
     * Drops the SAK held in memory when the NFC controller shuts down; the next card or the
     * persisted value sets it again.
     */
    public static void release() {
        Logger2.info("SeKeyManager", "release");
        sak = -1;
    }

    /**
     * Sets the SAK the field sees for the card that now answers it: 08 (Mifare Classic) for a door
     * card, 20 (ISO-DEP) for the others (bank, transit, the digital car key); not persisted.
     */
    public static void refreshSak(String aid) {
        setSak(com.meizu.nfcpay.cardaid.CardAids.isEntranceCardAid(aid) ? (int) NfcModes.SAK_ENTRANCE : (int) NfcModes.SAK_CARD, false);
    }

    /** The SCP key set the eSE is opened with: its key bytes, and whether they are production and diversified keys. */
    public static class SeKeyConfig {
        public final byte[] keySet;
        public final boolean production;
        public final boolean diversified;

        public SeKeyConfig(byte[] keySet, boolean production, boolean diversified) {
            this.keySet = keySet;
            this.production = production;
            this.diversified = diversified;
        }
    }

    /**
     * Null until setKeyConfig is first called; getKeyConfig returns whatever was set last.
     */
    private static volatile SeKeyConfig keyConfig;

    /** Sets the key set used from now on (test builds install the test keys). */
    public static void setKeyConfig(SeKeyConfig config) {
        keyConfig = config;
    }

    public static SeKeyConfig getKeyConfig() {
        return keyConfig;
    }
}
