/*
 * Wraps one Behavior record that the caller fills in step by step and then sends. Both
 * constructors set the group, the name and the common appId and appVersion ext params. logStart
 * and logEnd measure elapsed milliseconds, which logEnd writes into param2 and into the "timespan"
 * ext param. The setters return this so calls can be chained, and commit sends the record in its
 * current state.
 */
package com.alipay.user.mobile.log;

import android.os.SystemClock;

import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.alipay.android.phone.inside.log.api.behavior.Behavior;
import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.user.mobile.info.AppInfo;

/**
 * Log agent for session driven log (eg. start loading and finish).
 *
 *
 */
public class TimeConsumingLogAgent {

    public TimeConsumingLogAgent(String loginAlias, String seedId) {
        behavior = new Behavior();
        behavior.group = loginAlias;
        behavior.name = seedId;
        behavior.addExtParam("appId", AppInfo.getInstance().getSdkId());
        behavior.addExtParam("appVersion", AppInfo.getInstance().getSdkVersion());
    }

    /**
     * TAG only appears in a debug log line; the record takes its group from loginAlias and its
     * name from seedId.
     */
    public TimeConsumingLogAgent(String TAG, String loginAlias, String seedId) {
        AliUserLog.d("aliuser", "TimeConsumingLogAgent > " + TAG);
        behavior = new Behavior();
        behavior.group = loginAlias;
        behavior.name = seedId;
        behavior.addExtParam("appId", AppInfo.getInstance().getSdkId());
        behavior.addExtParam("appVersion", AppInfo.getInstance().getSdkVersion());
    }

    private final Behavior behavior;
    private long startTime;
    /**
     * Stays 0 until logEnd runs.
     */
    private long duration;

    /**
     * Marks the record as a network failure in param3 and adds the exception's code and message as
     * ext params; it does not commit.
     */
    public static void logRpcException(TimeConsumingLogAgent logger, RpcException exption) {
        logger.addParam3("netException");

        logger.addExtParam("code", String.valueOf(exption .getCode()))
              .addExtParam("msg", exption .getMsg());
    }

    public TimeConsumingLogAgent addExtParam(String key, String value) {
        behavior.addExtParam(key, value);
        return this;
    }

    public TimeConsumingLogAgent addParam1(String param) {
        behavior.param1 = param;
        return this;
    }

    public TimeConsumingLogAgent addParam2(String param) {
        behavior.param2 = param;
        return this;
    }

    public TimeConsumingLogAgent addParam3(String param) {
        behavior.param3 = param;
        return this;
    }

    /**
     * Nothing clears the record after sending, so each commit sends its current state again.
     */
    public void commit() {
        LoggerFactory.getBehaviorLogger().event(behavior);
    }

    public long getDuration() {
        return duration;
    }

    public TimeConsumingLogAgent logEnd() {
        // startTime must be set by logStart first; otherwise it is 0 and the duration becomes the
        // time since boot. For a start at 5000 and an end at 5750, "750" goes into param2 and into
        // "timespan".
        duration = SystemClock.elapsedRealtime() - startTime;
        behavior.param2 = String.valueOf(duration);
        behavior.addExtParam("timespan", String.valueOf(duration));
        return this;
    }

    public TimeConsumingLogAgent logFacade(String facade) {
        behavior.addExtParam("facade", facade);

        return this;
    }

    public TimeConsumingLogAgent logSeedID(String seedID) {
        // Replaces the name given to the constructor.
        behavior.name = seedID;
        return this;
    }

    public TimeConsumingLogAgent logStart() {
        startTime = SystemClock.elapsedRealtime();
        return this;
    }

    public TimeConsumingLogAgent logToken(String token) {
        behavior.addExtParam("token", token);
        return this;
    }

    public TimeConsumingLogAgent setAppId(String appId) {
        // Adds an appId ext param after the one the constructor set from AppInfo.
        behavior.addExtParam("appId", appId);
        return this;
    }
}
