package com.meizu.cardwallet.mzserver;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.meizu.cardwallet.Constants;
import com.meizu.cardwallet.ICardWalletCallback;
import com.meizu.cardwallet.IProgressCallback;
import com.meizu.cardwallet.IServiceConnCallback;
import com.unionpay.tsmservice.TsmConnection;
import com.meizu.cardwallet.data.uptoken2.GetSpanListResp;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Client for bank cards (owner 2) issued through the UnionPay TSM service of the partner app.
 * It reports itself connected to the wallet service once created. The partner's TSM service is
 * reached through TsmConnection; where it is not present, every card operation ends in onError
 * with ERR_UNIONPAY_UNAVAILABLE.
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

    /**
     * Runs one operation on the card network's TSM (com.unionpay.tsmservice.TsmConnection) and
     * reports its result bundle under the operation's callback type, or its error code above the
     * type's low five bits (a type above 31 gives only those, so the code stays whole). An apply
     * whose reply carries "cardOpened" also reports the opened card (type 26). Without a TSM the
     * operation is unavailable, as before.
     */
    private int request(String operation, int callbackType, ICardWalletCallback callback, Bundle data) {
        if (!TsmConnection.isPresent()) {
            return unavailable(operation, callback);
        }
        synchronized (this) {
            executing++;
        }
        try {
            Bundle result = TsmConnection.call(operation, data);
            if (callback != null) {
                Bundle args = new Bundle();
                args.putInt("callbackType", callbackType);
                args.putBundle("result", result);
                callback.onResult(args);
                Bundle opened = result.getBundle("cardOpened");
                if (callbackType == Constants.CALLBACK_TYPE_APPLY_CARD && opened != null) {
                    Bundle openedArgs = new Bundle();
                    openedArgs.putInt("callbackType", Constants.CALLBACK_TYPE_CARD_OPENED);
                    openedArgs.putBundle("result", opened);
                    callback.onResult(openedArgs);
                }
            }
            return 0;
        } catch (TsmConnection.TsmException e) {
            Log.w(TAG, operation + ": " + e.code + " " + e.getMessage());
            if (callback != null) {
                callback.onError((e.code << 5) | (callbackType & 0x1F), e.getMessage());
            }
            return e.code;
        } finally {
            synchronized (this) {
                executing--;
            }
        }
    }

    public int getAppList(ICardWalletCallback callback, Bundle data) {
        return request("getAppList", Constants.CALLBACK_TYPE_GET_UPAY_APP_LIST, callback, data);
    }

    public int getOpenedAppList(ICardWalletCallback callback, Bundle data) {
        return request("getOpenedAppList", Constants.CALLBACK_TYPE_GET_OPENED_APP_LIST, callback, data);
    }

    /**
     * Trade (130 server, 132 TSM) or message (131, 133) records of a card. The answer is the
     * notification bundle the card network would push: callbackType 42 (trades) or 43 (messages),
     * the records as a bundle array in "result", and the TSM's notifyTag while records are left.
     */
    public int queryRecords(int command, ICardWalletCallback callback, Bundle data) {
        String[] operations = {"getServerTransactionRecord", "getServerMessageRecord",
                "queryTsmTransaction", "queryTsmMessage"};
        final String operation = operations[command - 130];
        final boolean trade = command == 130 || command == 132;
        return request(operation, trade ? 42 : 43, new ICardWalletCallback() {
            @Override
            public void onResult(Bundle args) {
                Bundle reply = args.getBundle("result");
                Bundle notification = new Bundle();
                notification.putInt("appletSpTsmOwner", Constants.UPAY_SPTSM_OWNER_ID);
                notification.putInt("callbackType", args.getInt("callbackType"));
                if (reply != null) {
                    notification.putParcelableArray("result", reply.getParcelableArray("records"));
                    if (reply.containsKey("notifyTag")) {
                        notification.putString("notifyTag", reply.getString("notifyTag"));
                    }
                }
                callback.onResult(notification);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        }, data);
    }

    /**
     * The user's spans as the TSM lists them (its "spanInfoList", one object a span), handed on as
     * GetSpanListResp.Value.SpanInfo under "spanInfoList".
     */
    public int getSpanList(ICardWalletCallback callback, Bundle data) {
        return requestList("getSpanList", 7, "spanInfoList", GetSpanListResp.Value.SpanInfo.class, callback, data);
    }

    /**
     * The issuers (banks) cards can be added from, as the TSM lists them (its "issuerList", one
     * object an issuer), handed on as GetIssuerListResp.Value.IssuerInfo under "issuerList".
     */
    public int getIssuerList(ICardWalletCallback callback, Bundle data) {
        return requestList("getIssuerList", 4, "issuerList",
                com.meizu.cardwallet.data.uptoken2.GetIssuerListResp.Value.IssuerInfo.class, callback, data);
    }

    /**
     * A TSM list reply (one bundle an item under key) handed on as the items, read field by field
     * into itemType, under the same key.
     */
    private <T extends Parcelable> int requestList(String operation, int type, final String key,
                                                   final Class<T> itemType, final ICardWalletCallback callback, Bundle data) {
        return request(operation, type, new ICardWalletCallback() {
            @Override
            public void onResult(Bundle args) {
                Bundle reply = args.getBundle("result");
                ArrayList<T> items = new ArrayList<>();
                Parcelable[] list = reply == null ? null : reply.getParcelableArray(key);
                if (list != null) {
                    for (Parcelable p : list) {
                        Bundle b = (Bundle) p;
                        JsonObject o = new JsonObject();
                        for (String field : b.keySet()) {
                            o.addProperty(field, String.valueOf(b.get(field)));
                        }
                        items.add(new Gson().fromJson(o, itemType));
                    }
                }
                Bundle answer = new Bundle();
                answer.putInt("callbackType", args.getInt("callbackType"));
                answer.putParcelableArrayList(key, items);
                callback.onResult(answer);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        }, data);
    }

    public int getIssuersInfo(ICardWalletCallback callback, Bundle data) {
        return request("getIssuersInfo", Constants.CALLBACK_TYPE_GET_ISSUERS_INFO, callback, data);
    }

    public int applyCardPrepare(ICardWalletCallback callback, Bundle data) {
        return request("applyCardPrepare", Constants.CALLBACK_TYPE_APPLY_CARD_PREPARE, callback, data);
    }

    public int applyCard(ICardWalletCallback callback, IProgressCallback progress, Bundle data) {
        return request("applyCard", Constants.CALLBACK_TYPE_APPLY_CARD, callback, data);
    }

    public int retryOpenCupCard(ICardWalletCallback callback, IProgressCallback progress, Bundle data) {
        return request("retryOpenCupCard", Constants.CALLBACK_TYPE_CARD_OPENED, callback, data);
    }

    public int appDelete(ICardWalletCallback callback, IProgressCallback progress, Bundle data) {
        return request("appDelete", Constants.CALLBACK_TYPE_DELETE_CARD, callback, data);
    }

    public int getSMSAuthCode(ICardWalletCallback callback, Bundle data) {
        return request("getSMSAuthCode", Constants.CALLBACK_TYPE_GET_SMS_AUTH_CODE, callback, data);
    }

    public int activateCard(ICardWalletCallback callback, Bundle data) {
        return request("activateCard", Constants.CALLBACK_TYPE_ACTIVATE_CARD, callback, data);
    }

    public int wipeout(ICardWalletCallback callback, IProgressCallback progress, Bundle data) {
        return request("wipeout", Constants.CALLBACK_TYPE_WIPEOUT, callback, data);
    }

    public int lockDevice(ICardWalletCallback callback, IProgressCallback progress, Bundle data) {
        return request("lockDevice", Constants.CALLBACK_TYPE_LOCK_DEVICE, callback, data);
    }
}
