package com.meizu.cardwallet.mzserver;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.meizu.cardwallet.ICardWalletCallback;
import com.meizu.cardwallet.IServiceConnCallback;

/**
 * Client of the UnionPay TSM service of the partner app for bank cards paid over NFC. It reports
 * itself connected once created. The partner's TSM service is not present on this device, so a card
 * operation ends in onError with {@link MzServerClient2#ERR_UNIONPAY_UNAVAILABLE}.
 */
public class UpayManager {
    private static final String TAG = "UpayManager";
    private static UpayManager sInstance;

    private final Context context;
    private final CardWalletCallback cardWalletCallback = new CardWalletCallback(this);

    private UpayManager(Context context, final IServiceConnCallback callback) {
        this.context = context;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onServiceConnected(UpayManager.this);
                }
            }
        });
    }

    public static synchronized UpayManager getInstance(Context context, IServiceConnCallback callback) {
        if (sInstance == null) {
            sInstance = new UpayManager(context, callback);
        }
        return sInstance;
    }

    /**
     * Reports the outcome of a TSM call to the event log: the call's name, its error code (-1 when
     * there is none) and its status (1 success, 2 failure).
     */
    public static void reportResult(String method, int errorCode, int status) {
        Log.i(TAG, "report " + method + " errorCode=" + errorCode + " status=" + status);
    }

    /** Activates NFC payment of the bank card with this virtual card reference. */
    public void activateNfcPay(String virtualCardRefId, ICardWalletCallback callback) {
        Log.w(TAG, "activateNfcPay " + virtualCardRefId + ": UnionPay TSM service unavailable");
        reportResult("activateNfcPay", MzServerClient2.ERR_UNIONPAY_UNAVAILABLE, 2);
        ICardWalletCallback target = callback != null ? callback : cardWalletCallback;
        target.onError(MzServerClient2.ERR_UNIONPAY_UNAVAILABLE, "activateNfcPay: UnionPay TSM service unavailable");
    }
}
