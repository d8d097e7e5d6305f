package com.meizu.cardwallet.mzserver;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.meizu.cardwallet.ICardWalletCallback;
import com.meizu.cardwallet.IProgressCallback;
import com.meizu.cardwallet.IServiceConnCallback;

/**
 * Client for bank cards (owner 2) issued through the UnionPay TSM service of the partner app.
 * It reports itself connected to the wallet service once created. The partner's TSM service is
 * not present on this device, so every card operation ends in onError with
 * ERR_UNIONPAY_UNAVAILABLE.
 */
public class MzServerClient2 {
    private static final String TAG = "MzServerClient2";
    public static final int ERR_UNIONPAY_UNAVAILABLE = -2300001;
    private static MzServerClient2 sInstance;

    private final Context context;
    private volatile boolean connected;
    private int executing;

    private MzServerClient2(Context context, final IServiceConnCallback callback) {
        this.context = context;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                if (callback != null) {
                    callback.onServiceConnected(MzServerClient2.this);
                }
            }
        });
    }

    public static synchronized MzServerClient2 getInstance(Context context, IServiceConnCallback callback) {
        if (sInstance == null) {
            sInstance = new MzServerClient2(context, callback);
        }
        return sInstance;
    }

    public boolean isConnected() {
        return connected;
    }

    public synchronized boolean isExecuting() {
        return executing > 0;
    }

    public void release() {
        synchronized (MzServerClient2.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
        connected = false;
    }

    private int unavailable(String operation, ICardWalletCallback callback) {
        Log.w(TAG, operation + ": UnionPay TSM service unavailable");
        if (callback != null) {
            callback.onError(ERR_UNIONPAY_UNAVAILABLE, operation + ": UnionPay TSM service unavailable");
        }
        return ERR_UNIONPAY_UNAVAILABLE;
    }

    public int getAppList(ICardWalletCallback callback, Bundle data) {
        return unavailable("getAppList", callback);
    }

    public int getOpenedAppList(ICardWalletCallback callback, Bundle data) {
        return unavailable("getOpenedAppList", callback);
    }

    public int getIssuersInfo(ICardWalletCallback callback, Bundle data) {
        return unavailable("getIssuersInfo", callback);
    }

    public int applyCardPrepare(ICardWalletCallback callback, Bundle data) {
        return unavailable("applyCardPrepare", callback);
    }

    public int applyCard(ICardWalletCallback callback, IProgressCallback progress, Bundle data) {
        return unavailable("applyCard", callback);
    }

    public int retryOpenCupCard(ICardWalletCallback callback, IProgressCallback progress, Bundle data) {
        return unavailable("retryOpenCupCard", callback);
    }

    public int appDelete(ICardWalletCallback callback, IProgressCallback progress, Bundle data) {
        return unavailable("appDelete", callback);
    }

    public int getSMSAuthCode(ICardWalletCallback callback, Bundle data) {
        return unavailable("getSMSAuthCode", callback);
    }

    public int activateCard(ICardWalletCallback callback, Bundle data) {
        return unavailable("activateCard", callback);
    }

    public int wipeout(ICardWalletCallback callback, IProgressCallback progress, Bundle data) {
        return unavailable("wipeout", callback);
    }

    public int lockDevice(ICardWalletCallback callback, IProgressCallback progress, Bundle data) {
        return unavailable("lockDevice", callback);
    }
}
