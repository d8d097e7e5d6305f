// Stand-in for the cashier SDK's com.alipay.android.app.ui.quickpay.util.ResultCodeInstance: the
// texts the cashier shows itself for some result codes (in place of the server's memo), and the state
// of the last submit: the blocked biz ids (a submit of a blocked biz is dropped once, or always while
// kept blocked), the net error code, retry flag and action of the last request.
package com.alipay.android.app.ui.quickpay.util;

import com.alipay.android.app.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ResultCodeInstance {
    private static final ResultCodeInstance INSTANCE = new ResultCodeInstance();

    private final Map<String, String> localTexts = new HashMap<>();
    private final Set<Integer> blocked = ConcurrentHashMap.newKeySet();
    private final Set<Integer> keepBlocked = ConcurrentHashMap.newKeySet();
    private volatile String netErrorCode;
    private volatile boolean retryFlag;
    private volatile JSONObject lastAction;

    private ResultCodeInstance() {
        localTexts.put("4000", "系统繁忙，请稍后再试");
        localTexts.put("6001", "用户中途取消");
        localTexts.put("6002", "网络连接出错");
    }

    public static ResultCodeInstance getInstance() {
        return INSTANCE;
    }

    /** The local text for a result code, or null. */
    public String getLocalText(String resultCode) {
        return localTexts.get(resultCode);
    }

    public boolean isBlocked(int bizId) {
        return blocked.contains(bizId);
    }

    public boolean isKeepBlocked(int bizId) {
        return keepBlocked.contains(bizId);
    }

    public void setBlocked(int bizId, boolean block) {
        if (block) {
            blocked.add(bizId);
        } else {
            blocked.remove(bizId);
            keepBlocked.remove(bizId);
        }
    }

    public void setNetErrorCode(String netErrorCode) {
        this.netErrorCode = netErrorCode;
    }

    public void setRetryFlag(boolean retryFlag) {
        this.retryFlag = retryFlag;
    }

    public void setLastAction(JSONObject lastAction) {
        this.lastAction = lastAction;
    }
}
