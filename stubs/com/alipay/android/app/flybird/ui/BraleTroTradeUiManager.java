// Stand-in for the cashier SDK's com.alipay.android.app.flybird.ui.BraleTroTradeUiManager: the open
// trade windows by biz id.
package com.alipay.android.app.flybird.ui;

import com.alipay.android.app.base.BaseWindowManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BraleTroTradeUiManager {
    private static final BraleTroTradeUiManager INSTANCE = new BraleTroTradeUiManager();

    private final Map<Integer, BaseWindowManager> managers = new ConcurrentHashMap<>();

    public static BraleTroTradeUiManager getInstance() {
        return INSTANCE;
    }

    public BaseWindowManager getWindowManager(int bizId) {
        return managers.get(bizId);
    }

    public boolean hasWindowManager(int bizId) {
        return managers.containsKey(bizId);
    }

    public void addWindowManager(int bizId, BaseWindowManager manager) {
        managers.put(bizId, manager);
    }

    public void removeWindowManager(int bizId) {
        managers.remove(bizId);
    }
}
