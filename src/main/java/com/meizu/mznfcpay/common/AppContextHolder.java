package com.meizu.mznfcpay.common;

import android.content.Context;

import com.meizu.mznfcpay.MeizuPayApp;

/**
 * Holds the Context that code outside an Activity works with: the app's own, or, where the code
 * runs hosted by another app (the control-center plugin), the Context that host gave it at init.
 */
public class AppContextHolder {
    private static final AppContextHolder INSTANCE = new AppContextHolder();

    /**
     * volatile so a context set by init on one thread is seen by getContext on another.
     */
    private volatile Context context;

    public static AppContextHolder getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public static Context getContext() {
        Context held = INSTANCE.context;
        // Before init, or after init(null), the app's own context is returned.
        return held != null ? held : MeizuPayApp.getAppContext();
    }
}
