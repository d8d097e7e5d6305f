/*
 * Builds Behavior records for the behaviour logger and sends them, either through the local
 * behaviour logger or, in logViaRpc, as an RPC on a background task. Every record comes from
 * newBehavior, which stamps shared static state: a session start time that is set lazily and
 * cleared by resetSession, and a running string of test tags. The public overloads differ mainly
 * in how they map their arguments onto the Behavior fields and in which BehaviorType they set.
 * None of this static state is synchronised.
 */
package com.alipay.user.mobile.log;

import android.text.TextUtils;

import com.alipay.android.phone.inside.commonservice.CommonServiceFactory;
import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.alipay.android.phone.inside.log.api.behavior.Behavior;
import com.alipay.android.phone.inside.log.api.behavior.BehaviorType;
import com.alipay.android.phone.inside.log.api.ex.ExceptionEnum;
import com.alipay.mobileapp.biz.rpc.mdap.UnifyCustomMdapFacade;
import com.alipay.mobileapp.biz.rpc.mdap.vo.pb.UnifyCustomMdapReqPb;
import com.alipay.user.mobile.accountbiz.SecurityUtil;
import com.alipay.user.mobile.info.AppInfo;

import java.util.Map;

/**
 * Wrapper of the behavior log sdk, just for convenience.
 * 
 */
public class LogAgent {

    public static final String LOGIN_BIZ_ID = "AliLogin";

    private static String TAG = "LogAgent";

    /**
     * Holds the test tags as "tag;" segments and is sent whole with each record as the "tests" ext
     * param.
     */
    private static StringBuilder testTags = new StringBuilder();

    /**
     * -1 means no session has started yet; the first newBehavior call after a reset replaces it
     * with the current wall-clock time.
     */
    private static long sessionStartTime = -1L;

    /**
     * The next record logged after this call starts a new session time and carries an empty tests
     * list.
     */
    public static void resetSession() {
        sessionStartTime = -1L;
        resetTest();
    }

    private static void ensureSessionStarted() {
        if (-1L == sessionStartTime) {
            sessionStartTime = System.currentTimeMillis();
        }
    }

    public static void resetTest() {
        testTags.delete(0, testTags.length());
    }

    /**
     * For global label.
     */
    public static void addTest(String tag) {
        // Each tag is stored followed by ";", so adding "a" and then "b" gives "a;b;".
        testTags.append(tag).append(";");
    }

    /**
     * Remove test tag
     */
    public static void removeTest(String tag) {
        // Removes only the first match of the tag text, found anywhere in the builder, and leaves
        // its ";" behind: removing "a" from "a;b;" leaves ";b;".
        int idx = testTags.indexOf(tag);
        if (-1 != idx) {
            testTags.delete(idx, idx + tag.length());
        }
    }

    /**
     * 
     * @param errCode 记为 account
     * @param errMsg 记为 token
     */
    public static void logBehavorOpen(String loginAlias, String tag, String step, String errCode,
                                      String errMsg) {
        // Through doLog, errCode ends up in the "account" ext param and errMsg in "token"; the
        // Behavior's param1 to param3 stay unset.
        doLog(loginAlias, tag, step, errCode, errMsg, BehaviorType.OPEN_PAGE, null, null, null);
    }


    public static void logClick(String loginAlias, String tag) {
        logBehavor(loginAlias, tag, null, null, null, BehaviorType.CLICK);
    }


    public static void logEvent(String loginAlias, String tag) {
        logBehavor(loginAlias, tag, null, null, null, BehaviorType.EVENT);
    }


    public static void logOpenPage(String loginAlias, String tag) {
        logBehavor(loginAlias, tag, null, null, null, BehaviorType.OPEN_PAGE);
    }

    public static void logBehavorOpen(String loginAlias, String tag, String step, String errCode,
                                      String errMsg, String param1, String param2, String param3) {

        doLog(loginAlias, tag, step, errCode, errMsg, BehaviorType.OPEN_PAGE, param1, param2, param3);
    }

    public static void logClick(String loginAlias, String tag, String param1, String param2,
                                String param3) {

        logBehavor(loginAlias, tag, param1, param2, param3, BehaviorType.CLICK);
    }

    public static void logEvent(String loginAlias, String tag, String param1, String param2,
                                String param3) {
        logBehavor(loginAlias, tag, param1, param2, param3, BehaviorType.EVENT);
    }

    public static void logOpenPage(String loginAlias, String tag, String param1, String param2,
                                   String param3) {
        logBehavor(loginAlias, tag, param1, param2, param3, BehaviorType.OPEN_PAGE);

    }

    public static void logBehavorClick(String loginAlias, String tag, String step, String errCode,
                                       String errMsg) {
        doLog(loginAlias, tag, step, errCode, errMsg, BehaviorType.CLICK, null, null, null);
    }

    public static void logBehavorClickForTest(String seedId, String loginAlias, String tag,
                                              String param1, String param2, String param3) {
        // The monitor trace id for seedId goes into param1, and the caller's param1 and param2
        // move to param2 and param3. No BehaviorType is set here.
        Behavior fastLogModel = LogAgent.newBehavior(loginAlias, tag, LoginMonitor
            .genMonitorTraceId(seedId), param1, param2, null);
        LoggerFactory.getBehaviorLogger().event(fastLogModel);
    }

    public static void logBehavorClickParams(String loginAlias, String step, String item,
                                             String value, String extra, String param1,
                                             String param2, String param3) {
        // The arguments shift onto doLog's slots: step becomes the name, item the step, value the
        // "account" ext param and extra the "token" ext param.
        doLog(loginAlias, step, item, value, extra, BehaviorType.CLICK, param1, param2, param3);
    }

    public static void doLog(String loginAlias, String tag, String step, String param1,
                             String param2, BehaviorType behaviorType, String param3, String param4,
                             String param5) {

        // doLog's param3 to param5 become the Behavior's param1 to param3, while param1 and param2
        // are stored as the "account" and "token" ext params.
        Behavior fastLogModel = LogAgent.newBehavior(loginAlias, tag, param3, param4, param5, null);
        fastLogModel.step = step;

        fastLogModel.addExtParam("account", param1);
        fastLogModel.addExtParam("token", param2);
        fastLogModel.type = behaviorType;
        LoggerFactory.getBehaviorLogger().event(fastLogModel);
    }

    public static void logBehaviorEvent(String loginAlias, String tag, String param1, String param2,
                                        String param3, Map<String, String> extraParams) {

        Behavior fastLogModel = LogAgent.newBehavior(loginAlias, tag, param1, param2, param3,
            extraParams);
        LoggerFactory.getBehaviorLogger().event(fastLogModel);
    }

    public static void logBehavor(final String loginAlias, final String tag, final String param1,
                                  final String param2, final String param3,
                                  final BehaviorType behaviorType) {
        Behavior fastLogModel = LogAgent.newBehavior(loginAlias, tag, param1, param2, param3, null);
        fastLogModel.type = behaviorType;
        LoggerFactory.getBehaviorLogger().event(fastLogModel);
    }

    public static void writeFastLog(String loginAlias, String tag, String param1, String param2,
                                    String param3) {
        // Only param1 and param2 reach the Behavior here.
        Behavior fastLogModel = LogAgent.newBehavior(loginAlias, tag, param1, param2, null, null);
        LoggerFactory.getBehaviorLogger().event(fastLogModel);
    }

    public static void writeFaceLog(String loginAlias, String tag, String param1, String param2,
                                    String param3) {
        Behavior fastLogModel = LogAgent.newBehavior(loginAlias, tag, param1, param2, null, null);
        // Tags the face log with a fixed appId value in addition to the common params that
        // newBehavior has already added.
        fastLogModel.addExtParam("appId", "20000189");
        LoggerFactory.getBehaviorLogger().event(fastLogModel);
    }


    public static void logMonitorException(Throwable expt) {
        // Reported under ExceptionEnum.EXCEPTION with empty strings for both text arguments.
        LoggerFactory.getExceptionLogger()
            .addException(ExceptionEnum.EXCEPTION, "", "", expt);
    }

    public static void logViaRpc(String loginAlias, String tag, String param1, String param2,
                                 final String param3, Map<String, String> extra,
                                 final String parallelTag) {
        // The record is built on the calling thread, so its session and test tags reflect the
        // moment of the call, not the moment the RPC runs.
        final Behavior fastLogModel = LogAgent.newBehavior(loginAlias, tag, param1, param2, param3,
            extra);

        // The RPC runs on SecurityUtil's executor; any failure, including building the request, is
        // logged as a warning and not passed on.
        SecurityUtil.executeTask(new Runnable() {

            @Override
            public void run() {
                try {
                    UnifyCustomMdapReqPb param = RpcLogUtil.fromBehavor(fastLogModel, parallelTag);
                    UnifyCustomMdapFacade facade = CommonServiceFactory.getInstance().getRpcService()
                        .getRpcProxy(UnifyCustomMdapFacade.class);
                    facade.mobileUnifyRegister(param);
                } catch (Throwable e) {
                    AliUserLog.w(TAG, e);
                }
            }
        });
    }

    /**
     * Sends a label to the monitor logger only when extParams is non-empty: label "x" with {a=1}
     * is sent as ["x", "{a=1}"]. A null or empty map sends null labels, so the label is dropped as
     * well.
     */
    public static void logmtBiz(String bizType, String subType, String label,
                                Map<String, String> extParams) {
        try {
            String[] labelParams = null;
            if (null != extParams && !extParams.isEmpty()) {
                labelParams = new String[] { label, extParams.toString() };
            }
            LoggerFactory.getMonitorLogger().mtBizReport(bizType, subType, labelParams);
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().warn("mtBizReport", "error", e);
        }

    }

    /**
     * Build a fast log model, filled with common params.
     */
    public static Behavior newBehavior(String loginAlias, String tag, String param1,
                                       String param2, String param3,
                                       Map<String, String> extraParams) {

        // Starting the session first keeps the "session" ext param from ever being -1.
        ensureSessionStarted();
        Behavior fastLogModel = new Behavior();
        fastLogModel.group = loginAlias;
        fastLogModel.name = tag;

        // Null or empty params leave the matching Behavior field at its default and do not
        // overwrite it.
        if (!TextUtils.isEmpty(param1)) {
            fastLogModel.param1 = param1;
        }

        if (!TextUtils.isEmpty(param2)) {
            fastLogModel.param2 = param2;
        }

        if (!TextUtils.isEmpty(param3)) {
            fastLogModel.param3 = param3;
        }

        // Caller extras are added before the common params, so a caller key named session, appId,
        // appVersion or tests is written first and then the common value is added after it.
        if (extraParams != null) {
            for (String key : extraParams.keySet()) {
                fastLogModel.addExtParam(key, extraParams.get(key));
            }
        }

        fastLogModel.addExtParam("session", String.valueOf(LogAgent.sessionStartTime));
        fastLogModel.addExtParam("appId", AppInfo.getInstance().getSdkId());
        fastLogModel.addExtParam("appVersion", AppInfo.getInstance().getSdkVersion());
        // substring(0) copies the current tags as a String, for example "abtest1;abtest2;".
        fastLogModel.addExtParam("tests", testTags.substring(0));

        return fastLogModel;
    }

}
