// Stand-in for the cashier SDK's com.alipay.android.app.sys.GlobalContext: process-wide values
// (here the CPU time recorded when the cashier service starts).
package com.alipay.android.app.sys;

public class GlobalContext {
    private static final GlobalContext INSTANCE = new GlobalContext();

    private volatile long cpuTime;

    public static GlobalContext getInstance() {
        return INSTANCE;
    }

    public void setCpuTime(long cpuTime) {
        this.cpuTime = cpuTime;
    }

    public long getCpuTime() {
        return cpuTime;
    }
}
