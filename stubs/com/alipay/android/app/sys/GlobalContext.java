// Stand-in for the cashier SDK's com.alipay.android.app.sys.GlobalContext: process-wide values
// (here the CPU time recorded when the cashier service starts, the application context the cashier
// was started with, the user the last cashier page named, and whether a page submit is under way).
package com.alipay.android.app.sys;

import android.content.Context;

public class GlobalContext {
    private static final GlobalContext INSTANCE = new GlobalContext();

    private volatile long cpuTime;
    private volatile Context context;
    private volatile String userId;
    private volatile boolean submitting;

    public static GlobalContext getInstance() {
        return INSTANCE;
    }

    public void setCpuTime(long cpuTime) {
        this.cpuTime = cpuTime;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setSubmitting(boolean submitting) {
        this.submitting = submitting;
    }
}
