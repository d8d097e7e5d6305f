// Stand-in for the cashier SDK's com.alipay.android.app.plugin.manager.PhonecashierMspEngine:
// keeps the performance marks and the loaded-properties flag that the cashier service sets.
package com.alipay.android.app.plugin.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PhonecashierMspEngine {
    private static final PhonecashierMspEngine INSTANCE = new PhonecashierMspEngine();

    private final List<String> marks = new ArrayList<>();
    private volatile boolean propertiesLoaded;

    public static PhonecashierMspEngine getInstance() {
        return INSTANCE;
    }

    public synchronized void performanceBuilder(String mark) {
        marks.add(mark);
    }

    public void loadProperties(Context context) {
        propertiesLoaded = context != null;
    }

    public boolean isPropertiesLoaded() {
        return propertiesLoaded;
    }
}
