/*
 * Signals the start and end of a vehicle OEM authorization to bus subscribers. postBegin sends a
 * STATUS_BEGIN event, and postEnd sends a STATUS_END event that carries a success flag, a code and
 * a message set through the chained setters. Both methods skip posting when no subscriber exists.
 */
package com.meizu.mznfcpay.carkey.eventbus;

import androidx.annotation.Keep;

import eventbus.EventBusHelper;

@Keep
public class VehicleOemAuthEvent {
    public static final int STATUS_BEGIN = 1;
    public static final int STATUS_END = 2;
    public int status;
    public boolean success;
    public String code;
    public String msg;

    /**
     * Only status is set here; success stays false and code and msg stay null until the setters
     * run.
     */
    public VehicleOemAuthEvent(int status) {
        this.status = status;
    }

    public static void postBegin() {
        if (EventBusHelper.getDefault().hasSubscriberForEvent(VehicleOemAuthEvent.class)) {
            EventBusHelper.getDefault().post(new VehicleOemAuthEvent(STATUS_BEGIN));
        }
    }

    public static void postEnd(boolean success, String code, String msg) {
        if (EventBusHelper.getDefault().hasSubscriberForEvent(VehicleOemAuthEvent.class)) {
            // The setters each return this, so the whole event is built and posted in one
            // expression.
            EventBusHelper.getDefault().post(new VehicleOemAuthEvent(STATUS_END).setSuccess(success).setCode(code).setMsg(msg));
        }
    }

    public boolean isBegin() {
        return STATUS_BEGIN == status;
    }

    public boolean isEnd() {
        return STATUS_END == status;
    }

    public boolean isSuccess() {
        return success;
    }

    public VehicleOemAuthEvent setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public VehicleOemAuthEvent setCode(String code) {
        this.code = code;
        return this;
    }

    public VehicleOemAuthEvent setMsg(String msg) {
        this.msg = msg;
        return this;
    }
}
