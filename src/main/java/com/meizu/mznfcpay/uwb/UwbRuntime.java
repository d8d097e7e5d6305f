package com.meizu.mznfcpay.uwb;

import java.util.Locale;

import log.Logger2;

/**
 * Run-time state of UWB transit: whether a session open is still pending, the fare transactions
 * done by UWB, and the card record checks that tell whether the card last entered a station.
 * <p>
 * A station record read from the card is the record bytes followed by the status word; its first
 * byte is the entry flag: 01 entered (in the station), 00 left. A read that does not end in 9000,
 * or a record with another flag, gives no state (-1).
 */
public final class UwbRuntime {
    private static final String TAG = "UwbRuntime";
    private static final String SW_OK = "9000";

    private static final UwbRuntime INSTANCE = new UwbRuntime();

    /** True from a reset until the controller reports a session opened. */
    public volatile boolean pending = true;

    private volatile int transactionCount;

    private UwbRuntime() {
    }

    public static UwbRuntime getInstance() {
        return INSTANCE;
    }

    /** A fare transaction with a gate went through. */
    public void onTransactionOk() {
        transactionCount++;
        Logger2.i(TAG, "onTransactionOk: count " + transactionCount);
    }

    /** Forgets the state of the current gate round, before the sessions are stopped. */
    public static void clearCards() {
        // Sets pending back to true, so the next session open is awaited again. The gates of the
        // round are also emptied.
        INSTANCE.pending = true;
        UwbSessionRegistry.getInstance().clear();
    }

    /** Upper-case hex of the bytes; empty for null. */
    public static String toHex(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masked to 0..255 so a negative byte prints as two digits: (byte) -1 gives "FF", not
            // a sign-extended value.
            sb.append(String.format(Locale.US, "%02X", b & 0xff));
        }
        return sb.toString();
    }

    /** 1 in the station, 0 outside, -1 for a failed read or an unknown flag. */
    public static int parseStationState(String resp) {
        if (resp == null) {
            return -1;
        }
        // Whitespace is trimmed and the hex upper-cased, so " 01aa9000\n" still reads as in the
        // station.
        String hex = resp.trim().toUpperCase(Locale.US);
        // Needs the flag byte and the status word. "019000" (6 characters) is the shortest record
        // accepted; "9000" alone gives -1.
        if (hex.length() < SW_OK.length() + 2 || !hex.endsWith(SW_OK)) {
            return -1;
        }
        // Only the first byte counts: "01…9000" gives 1, "00…9000" gives 0, and "02…9000" gives
        // -1.
        String flag = hex.substring(0, 2);
        if ("01".equals(flag)) {
            return 1;
        }
        if ("00".equals(flag)) {
            return 0;
        }
        return -1;
    }

    /** Whether the record says the card is in a station. */
    public static boolean isInStation(String resp) {
        // A failed read or unknown flag (-1) counts as not in the station.
        return parseStationState(resp) == 1;
    }
}
