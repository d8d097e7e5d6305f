// Stand-in for the TMS NFC controller extension (com.tms.nfc.TmsNfcAdapter), a device piece that
// no registry serves: it switches the controller's Mifare (M1) raw-data mode for encrypted door
// cards and reports the SCP03 authentication result of that switch.
package com.tms.nfc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * No controller is here: enabling raw-data mode answers the callback on the main thread with the
 * result the phone would give (0 authenticated, 1 refused); {@link #setAuthResult} sets that result
 * (0 unless set).
 */
public class TmsNfcAdapter {
    private static TmsNfcAdapter sDefault;
    private static volatile int sAuthResult = 0;
    private volatile boolean rawDataMode;

    /** Result of the raw-data mode switch. */
    public interface M1RawDataModeCallback {
        void onM1RawDataModeAuthResult(int result);
    }

    private TmsNfcAdapter() {
    }

    public static synchronized TmsNfcAdapter getDefaultAdapter(Context context) {
        if (sDefault == null) {
            sDefault = new TmsNfcAdapter();
        }
        return sDefault;
    }

    /** The result the next raw-data mode switches report. */
    public static void setAuthResult(int result) {
        sAuthResult = result;
    }

    public void enableM1RawDataMode(final M1RawDataModeCallback callback) {
        final int result = sAuthResult;
        rawDataMode = result == 0;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onM1RawDataModeAuthResult(result));
        }
    }

    public void disableM1RawDataMode() {
        rawDataMode = false;
    }

    public boolean isM1RawDataModeEnabled() {
        return rawDataMode;
    }
}
