// Stand-in for the cashier SDK's com.alipay.android.app.plugin.manager.PhonecashierMspEngine:
// keeps the performance marks and the loaded-properties flag that the cashier service sets; gives the
// user and resources of the cashier's context (GlobalContext); records pages' feedback and wallet
// logs as statistics. Face and identity checks need the wallet's services, which are not on this
// device: the page is told the check was not done (callback "status=0005").
package com.alipay.android.app.plugin.manager;

import android.content.Context;
import android.content.res.Resources;

import com.alipay.android.app.birdnest.FlybirdRuntime;
import com.alipay.android.app.flybird.ui.BraletroEventListener;
import com.alipay.android.app.statistic.StatisticManager;
import com.alipay.android.app.sys.GlobalContext;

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

    public String getUserId() {
        return GlobalContext.getInstance().getUserId();
    }

    public Resources getResources(Object plugin) {
        Context context = GlobalContext.getInstance().getContext();
        return context == null ? null : context.getResources();
    }

    public void userFeedback(String spaceCode, String objectId, String behavior) {
        StatisticManager.recordEvent("feedback", spaceCode, objectId + " " + behavior);
    }

    public void walletBehaviorLog(String type, String seedId, String ucId, String bizType, String logLevel,
            String actionId, String spmId, String param1, String param2, String param3, String param4) {
        StatisticManager.recordEvent("wallet", seedId, type + "|" + ucId + "|" + bizType + "|" + logLevel + "|"
                + actionId + "|" + spmId + "|" + param1 + "|" + param2 + "|" + param3 + "|" + param4);
    }

    public void faceAuth(String actionData, BraletroEventListener listener) {
        FlybirdRuntime.getInstance().executeCallback("'status=0005'");
    }

    public void verifyId(String det, String returnStr, String actionData, BraletroEventListener listener) {
        FlybirdRuntime.getInstance().executeCallback("'status=0005'");
    }

    /** Whether the cashier can run: its context is set and its properties are loaded. */
    public boolean checkEnvironment() {
        return GlobalContext.getInstance().getContext() != null && propertiesLoaded;
    }

    public void readyAfterCipher(boolean environmentReady) {
        StatisticManager.recordEvent("login", "ready", String.valueOf(environmentReady));
    }
}
