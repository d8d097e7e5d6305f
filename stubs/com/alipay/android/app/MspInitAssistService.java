// Stand-in for the cashier SDK's com.alipay.android.app.MspInitAssistService, the helper that the
// cashier service initialises on create and that also forwards trade results: one instance per
// process from the first create until the service stops, holding one trade callback.
package com.alipay.android.app;

import android.content.Context;

public class MspInitAssistService {
    private static volatile MspInitAssistService sInstance;

    private final Context context;
    private volatile ITradeCallback callback;

    private MspInitAssistService(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static MspInitAssistService getMspInstance() {
        return sInstance;
    }

    public static void initFirstCreate(Context context) {
        sInstance = new MspInitAssistService(context);
    }

    public static void initServiceCreate() {
    }

    public static void stopServiceDestory() {
        MspInitAssistService instance = sInstance;
        if (instance != null) {
            instance.unregisterCallback();
        }
        sInstance = null;
    }

    public Context getContext() {
        return context;
    }

    public void registerCallback(ITradeCallback cb) {
        callback = cb;
    }

    public void unregisterCallback() {
        callback = null;
    }

    public ITradeCallback getCallback() {
        return callback;
    }
}
