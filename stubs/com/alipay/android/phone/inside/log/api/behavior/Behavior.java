/*
 * Stand-in for the Alipay "inside" SDK log class com.alipay.android.phone.inside.log.api.behavior.Behavior (not served by
 * any registry): one behaviour record (group, type, name, status and its parameters); it is written to the log when
 * it is created and again when a parameter or status is added.
 */
package com.alipay.android.phone.inside.log.api.behavior;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Behavior {
    public final String group;
    public final BehaviorType type;
    public final String name;
    public String status;
    public String resultCode;
    public String param1;
    public String param2;
    public String param3;
    public final List<String> params = new ArrayList<>();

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

    @Override
    public String toString() {
        return group + "|" + type + "|" + name + "|" + status + "|" + params;
    }
}
