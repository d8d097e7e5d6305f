package com.meizu.cardwallet.mzserver;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.meizu.cardwallet.Constants;
import com.meizu.cardwallet.ICardWalletCallback;
import com.meizu.cardwallet.IServiceConnCallback;
import com.unionpay.tsmservice.TsmConnection;

/**
 * Client of the UnionPay TSM service of the partner app for bank cards paid over NFC. It reports
 * itself connected once created. The partner's TSM service is reached through TsmConnection; where it
 * is not present a card operation ends in onError with {@link MzServerClient2#ERR_UNIONPAY_UNAVAILABLE}.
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

    /**
     * Activates NFC payment of the bank card with this virtual card reference on the card network's
     * TSM (com.unionpay.tsmservice.TsmConnection); without a TSM the service is unavailable.
     */
    public void activateNfcPay(String virtualCardRefId, ICardWalletCallback callback) {
        ICardWalletCallback target = callback != null ? callback : cardWalletCallback;
        if (!TsmConnection.isPresent()) {
            Log.w(TAG, "activateNfcPay " + virtualCardRefId + ": UnionPay TSM service unavailable");
            reportResult("activateNfcPay", MzServerClient2.ERR_UNIONPAY_UNAVAILABLE, 2);
            target.onError(MzServerClient2.ERR_UNIONPAY_UNAVAILABLE, "activateNfcPay: UnionPay TSM service unavailable");
            return;
        }
        final Bundle request = new Bundle();
        request.putString("virtualCardRefId", virtualCardRefId);
        final ICardWalletCallback answer = target;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // The TSM answers later, on the main thread, as its service callback does.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bundle result = TsmConnection.call("activateNfcPay", request);
                    reportResult("activateNfcPay", -1, 1);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Bundle args = new Bundle();
                            args.putInt("callbackType", Constants.CALLBACK_TYPE_ACTIVATE_CARD);
                            args.putBundle("result", result);
                            answer.onResult(args);
                        }
                    });
                } catch (final TsmConnection.TsmException e) {
                    reportResult("activateNfcPay", e.code, 2);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            answer.onError((e.code << 5) | (33 & 0x1F), e.getMessage());
                        }
                    });
                }
            }
        }, "activateNfcPay").start();
    }
}
