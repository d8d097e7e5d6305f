// Stand-in for the cashier SDK's birdnest runtime com.alipay.android.app.birdnest.FlybirdRuntime: runs
// a script callback ('key=value',...) on the current template page. The template engine is not in
// this build: each callback is written to the log.
package com.alipay.android.app.birdnest;

import android.util.Log;

public class FlybirdRuntime {
    private static final FlybirdRuntime INSTANCE = new FlybirdRuntime();

    public static FlybirdRuntime getInstance() {
        return INSTANCE;
    }

    public void executeCallback(String callback) {
        Log.i("FlybirdRuntime", "callback " + callback);
    }
}
