package com.meizu.cardwallet.mzserver;

import android.content.Context;
import android.util.Log;

/**
 * Process-wide client of the wallet server. It tracks whether a command is running, so the
 * wallet service is not torn down under it, and reports client events.
 */
public class MzServerClient {
    private static final String TAG = "MzServerClient";
    private static MzServerClient sInstance;

    private final Context context;
    private int executing;

    private MzServerClient(Context context) {
        // Only the application context is kept, so the process-wide instance holds no activity.
        this.context = context != null ? context.getApplicationContext() : null;
    }

    /**
     * The first caller's context is kept. After releaseInstance the next call builds a new client
     * whose count starts at 0.
     */
    public static synchronized MzServerClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MzServerClient(context);
        }
        return sInstance;
    }

    public static synchronized void releaseInstance() {
        sInstance = null;
    }

    public synchronized boolean isExecuting() {
        return executing > 0;
    }

    synchronized void beginCommand() {
        executing++;
    }

    /**
     * Floors at zero, so an unmatched endCommand cannot leave the count negative.
     */
    synchronized void endCommand() {
        if (executing > 0) {
            executing--;
        }
    }

    /** Reports a client event (e.g. "wipeout_" + "WIPEOUT") to the event log. */
    public void reportEvent(String prefix, String event) {
        Log.i(TAG, "event: " + prefix + event);
    }

    /**
     * A card-network push from the wallet server ({"type":"upay","value":{"sp_id","cplc","event",
     * "infoId","timeStamp"}}) other than a wipe: its event goes to the event log, and a DOWNLOAD (a
     * card the bank pushed) to SmartAddBankCardsHelper; a payload that does not parse is dropped.
     */
    public void handlePushMessage(String payload) {
        com.meizu.cardwallet.data.mzserverdata.BaseResult<com.meizu.cardwallet.data.mzserverdata.TsmLibDataPushData> result =
                com.meizu.cardwallet.buscard.snbutils.JsonUtil.fromJson(payload,
                        new com.google.gson.reflect.TypeToken<com.meizu.cardwallet.data.mzserverdata.BaseResult<com.meizu.cardwallet.data.mzserverdata.TsmLibDataPushData>>() {
                        });
        // A push missing any level is dropped here, before the event log or the helper.
        if (result == null || result.value == null || result.value.event == null) {
            Log.w(TAG, "handlePushMessage: no event in " + payload);
            return;
        }
        Log.i(TAG, "handlePushMessage: event " + result.value.event + ", infoId " + result.value.infoId);
        // Prefix and event are joined directly: DOWNLOAD is logged as push_DOWNLOAD.
        reportEvent("push_", result.value.event);
        // The match is case-sensitive, and the helper gets the raw payload, not the parsed result.
        if ("DOWNLOAD".equals(result.value.event)) {
            // a card the bank pushed to the phone: it is looked up among the user's spans and added
            new com.meizu.mznfcpay.bankcard.SmartAddBankCardsHelper().handlePushJson(payload);
        }
    }
}
