/*
 * Records login timings in three static maps shared across the process. startMonitor keeps a
 * started TimeConsumingLogAgent per key in monitorMap, and endMonitor stops and commits it.
 * monitorTimeStamp stores an elapsedRealtime value per key in timeMap, which
 * endMonitorWithLoginTimestamp later turns into a duration. traceMap caches one trace id per key.
 * destroy empties all three maps, and none of them is synchronised.
 */
package com.alipay.user.mobile.log;

import android.os.SystemClock;
import android.text.TextUtils;

import com.alipay.android.phone.inside.common.info.DeviceInfo;
import com.alipay.android.phone.inside.log.api.LoggerFactory;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 各种登录流程方式的时间埋点，主要用于用户行为埋点
 *
 */
public class LoginMonitor {

    public static final String TAG = "LoginMonitor";

    // 快捷登录
    public static final String TRUST_LOGIN = "trust_login_start";

    // 密码登录
    public static final String PASSWORD_LOGIN = "password_login_start";

    // 注册
    public static final String REGISTER_VERIFY_SMS_TO_COMP = "register_ClickSubmitToOpenCompPage";
    public static final String REGISTER_SEND_SMS_TO_CHECK = "register_SendMsgToOpenCheckPage";
    public static final String REGISTER_COMP_TO_SUCC = "register_ClickDetermineToSuccess";
    public static final String REGISTER_TUST_LOGIN = "register_fakeLoginSuccess";

    // SSO登录
    public static final String SSO_LOGIN_OPEN = "ssoLogin_OpenSSOPageSuccess";
    public static final String SSO_TRUST_LOGIN = "ssoLogin_SSOLoginSuccess";

    // 短信登录
    public static final String SMS_LOGIN_OPEN = "smsLogin_ClickSendMsgToH5";
    public static final String SMS_TRUST_LOGIN = "smsLogin_H5ToLoginSuccess";

    /**
     * Values are SystemClock.elapsedRealtime() readings in milliseconds, so they are unaffected by
     * wall-clock changes.
     */
    public static HashMap<String, Long> timeMap = new HashMap<String, Long>();

    public static HashMap<String, String> traceMap = new HashMap<String, String>();

    public static HashMap<String, TimeConsumingLogAgent> monitorMap = new HashMap<String, TimeConsumingLogAgent>();

    /**
     * 清除所有埋点数据
     */
    public static void destroy() {
        timeMap.clear();
        monitorMap.clear();
        traceMap.clear();
    }

    /**
     * 开始计时并做登陆时延埋点
     */
    public static void startMonitor(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // Starting a key again drops any unfinished agent for it, so only the newest start is
        // measured.
        monitorMap.remove(key);

        // 开始计时
        TimeConsumingLogAgent logAgent = new TimeConsumingLogAgent("event", "YWUC-JTTYZH-C29", key);
        // 不能少，记录开始时间
        logAgent.logStart();
        monitorMap.put(key, logAgent);
    }

    /**
     * 结束计时并做登陆时延埋点
     */
    public static void endMonitor(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        // endMonitor leaves the agent in the map, so calling it again commits another record with
        // a duration measured from the same start.
        TimeConsumingLogAgent logAgent = monitorMap.get(key);

        if (logAgent != null) {
            logAgent.logEnd().commit();
        } else {
            AliUserLog.d(TAG, String.format("can not find monitor of %s", key));
        }
    }

    /**
     * 生成监控追踪id
     */
    public static String genMonitorTraceId(String key) {
        // A key keeps the same id until removeMonitorTraceId or destroy, so repeated calls share
        // one trace id.
        if (traceMap.containsKey(key)) {
            return traceMap.get(key);
        } else {
            // The id is key, client id and current epoch milliseconds joined by "_".
            String id = key + "_" + DeviceInfo.getInstance().getClientId() + "_" + System.currentTimeMillis();
            traceMap.put(key, id);
            return id;
        }
    }

    /**
     * 移除监控追踪id
     */
    public static void removeMonitorTraceId(String key) {
        traceMap.remove(key);
    }

    /**
     * 计算方式：记录的时间点到现在的时间差
     *
     * @param key   埋点 key
     * @param facet 登录方式
     */
    public static void endMonitorWithLoginTimestamp(String key, String facet) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(facet)) {
            return;
        }

        Long start = timeMap.get(key);
        // A stored 0 counts as no timestamp, the same as a missing key.
        if (start == null || start == 0) {
            AliUserLog.d(TAG, String.format("can not find timestamp of %s", key));
            return;
        }

        // The facet, not the key, becomes the record's name.
        TimeConsumingLogAgent logAgent = new TimeConsumingLogAgent("event", "YWUC-JTTYZH-C29", facet);
        // param2 is the time since the stored timestamp: recorded at 10000 and ending at 12500
        // gives "2500". The timestamp stays in timeMap after this.
        logAgent.addParam2(String.valueOf(SystemClock.elapsedRealtime() - start));
        logAgent.commit();
    }

    /**
     * 获取某个埋点的时间
     */
    public static long getTimeStamp(String key) {
        if (TextUtils.isEmpty(key)) {
            return 0;
        }

        Long timeStamp = timeMap.get(key);
        // Missing keys and empty keys both read as 0.
        return timeStamp != null ? timeStamp : 0;
    }

    /**
     * 记录埋点的时间
     */
    public static void monitorTimeStamp(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Overwrites any earlier timestamp for the same key.
        timeMap.put(key, SystemClock.elapsedRealtime());
    }

    /**
     * 通用的行为埋点
     */
    public static void mtBizReport(String bizType, String subType, String label, Map<String, String> extParams) {
        try {
            String[] labelParams = null;
            if (null != extParams && !extParams.isEmpty()) {
                labelParams = new String[]{label, extParams.toString()};
            }

            // Works like LogAgent.logmtBiz: the label and the map text are sent only when
            // extParams is non-empty, and null is sent otherwise.
            LoggerFactory.getMonitorLogger().mtBizReport(bizType, subType, labelParams);
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().warn("mtBizReport", "error", e);
        }

    }
}
