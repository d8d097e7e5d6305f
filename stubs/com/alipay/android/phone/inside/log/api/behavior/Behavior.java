/*
 * Stand-in for the Alipay "inside" SDK log class com.alipay.android.phone.inside.log.api.behavior.Behavior (not served by
 * any registry): one behaviour record (group, type, name, status and its parameters); it is written to the log when
 * it is created and again when a parameter or status is added. An empty record (no-argument constructor) is filled
 * field by field and written when it is logged.
 */
package com.alipay.android.phone.inside.log.api.behavior;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Behavior {
    public String group;
    public BehaviorType type;
    public String name;
    /** the step (page) of the flow the record was made on */
    public String step;
    public String status;
    public String resultCode;
    public String param1;
    public String param2;
    public String param3;
    public String param4;
    public final List<String> params = new ArrayList<>();
    /** named extra values of the record */
    public final Map<String, String> extParams = new LinkedHashMap<>();

    /** An empty record, filled field by field and written when it is logged (BehaviorLogger.event). */
    public Behavior() {
    }

    public Behavior(String group, BehaviorType type, String name) {
        this.group = group;
        this.type = type;
        this.name = name;
        Log.i("inside-behavior", toString());
    }

    public Behavior addParam(String param) {
        params.add(param);
        Log.i("inside-behavior", toString());
        return this;
    }

    public Behavior addExtParam(String key, String value) {
        extParams.put(key, value);
        return this;
    }

    public Behavior setParam1(String param) {
        param1 = param;
        return addParam(param);
    }

    public Behavior setParam2(String param) {
        param2 = param;
        return addParam(param);
    }

    public Behavior setParam3(String param) {
        param3 = param;
        return addParam(param);
    }

    public Behavior setParam4(String param) {
        param4 = param;
        return addParam(param);
    }

    @Override
    public String toString() {
        return group + "|" + type + "|" + name + "|" + status + "|" + params
                + (step == null ? "" : "|" + step) + (extParams.isEmpty() ? "" : "|" + extParams);
    }
}
