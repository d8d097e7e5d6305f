/*
 * Sends registration behaviour logs (clicks, page opens, events, RPC page opens) to LogAgent. Most
 * methods attach the current registration account and token, read from the state of RegContext's
 * singleton action center. If the action center or its state is null, account and token stay null
 * and the log is still sent. eventLog never reads this state.
 */
package com.alipay.user.mobile.register;

import com.alipay.user.mobile.log.LogAgent;
import com.alipay.user.mobile.register.model.State;
import com.alipay.user.mobile.register.store.ActionCenter;

import java.util.HashMap;
import java.util.Map;

public class LogUtils {

    /**
     * Account is the state's account in asAccount() form, or null when the state holds no account.
     * The token is taken directly from state.token.
     */
    public static void clickLog(String spm, String key) {
        String token = null;
        String account = null;
        // Both null checks come before any field access. getState() is called again inside the
        // block rather than cached.
        if (RegContext.getInstance().actionCenter != null && RegContext.getInstance().actionCenter.getState() != null) {
            State state = RegContext.getInstance().actionCenter.getState();
            token = state.token;
            account = state.getAccount() != null ? state.getAccount().asAccount() : null;
        }
        LogAgent.logBehavorClick(spm, key, null, account, token);
    }

    public static void openLog(String spm, String key) {
        String token = null;
        String account = null;
        if (RegContext.getInstance().actionCenter != null && RegContext.getInstance().actionCenter.getState() != null) {
            State state = RegContext.getInstance().actionCenter.getState();
            token = state.token;
            account = state.getAccount() != null ? state.getAccount().asAccount() : null;
        }
        LogAgent.logBehavorOpen(spm, key, null, account, token);
    }
    
    /**
     * Same lookup as the two-argument clickLog, but arg1 and arg2 go to logBehavorClickParams
     * along with a trailing null.
     */
    public static void clickLog(String spm, String key, String arg1, String arg2) {
        ActionCenter actionCenter = RegContext.getInstance().actionCenter;
        String token = null;
        String account = null;
        // The local actionCenter is used only for the null check. The state itself is fetched
        // again from the singleton.
        if (actionCenter != null && RegContext.getInstance().actionCenter.getState() != null) {
            State state = RegContext.getInstance().actionCenter.getState();
            token = state.token;
            account = state.getAccount() != null ? state.getAccount().asAccount() : null;
        }
        LogAgent.logBehavorClickParams(spm, key, null, account, token, arg1, arg2, null);
    }

    public static void openLog(String spm, String key, String arg1, String arg2) {
        ActionCenter actionCenter = RegContext.getInstance().actionCenter;
        String token = null;
        String account = null;
        if (actionCenter != null && RegContext.getInstance().actionCenter.getState() != null) {
            State state = RegContext.getInstance().actionCenter.getState();
            token = state.token;
            account = state.getAccount() != null ? state.getAccount().asAccount() : null;
        }
        LogAgent.logBehavorOpen(spm, key, null, account, token, arg1, arg2, null);
    }

    /**
     * No account or token is attached, so this works even before any action center exists.
     */
    public static void eventLog(String spm, String key, String arg1, String arg2) {
        LogAgent.logBehaviorEvent(spm, key, arg1, arg2, null, null);
    }

    public static void openViaRpc(String spm, String key, String arg1, String arg2) {
        ActionCenter actionCenter = RegContext.getInstance().actionCenter;
        String token = null;
        String account = null;
        if (actionCenter != null && RegContext.getInstance().actionCenter.getState() != null) {
            State state = RegContext.getInstance().actionCenter.getState();
            token = state.token;
            account = state.getAccount() != null ? state.getAccount().asAccount() : null;
        }
        // When there is no state, both entries are stored with null values, which HashMap accepts.
        // The map is passed to logViaRpc with the fixed tag "openPage".
        Map<String, String> userinfo = new HashMap<String, String>();
        userinfo.put("account", account);
        userinfo.put("token", token);
        LogAgent.logViaRpc(spm, key, arg1, arg2, null, userinfo, "openPage");
    }
}
