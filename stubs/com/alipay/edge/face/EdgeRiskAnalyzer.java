/*
 * Stand-in for Alipay's edge risk SDK com.alipay.edge.face.EdgeRiskAnalyzer (not served by any registry):
 * the on-device risk analyser the login plug-in starts; no analysis runs here, starting it only marks it
 * started.
 */
package com.alipay.edge.face;

import android.content.Context;
import android.util.Log;

public final class EdgeRiskAnalyzer {
    private static EdgeRiskAnalyzer sInstance;
    private volatile boolean initialized;

    private EdgeRiskAnalyzer() {
    }

    public static synchronized EdgeRiskAnalyzer getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("no context");
        }
        if (sInstance == null) {
            sInstance = new EdgeRiskAnalyzer();
        }
        return sInstance;
    }

    public void initialize() {
        initialized = true;
        Log.i("EdgeRiskAnalyzer", "initialized");
    }

    public boolean isInitialized() {
        return initialized;
    }
}
