/*
 * Reports a car operation to bus subscribers as an id, a status, a flag marking DKF-originated
 * events and an optional string. Each static poster skips posting when no subscriber is registered
 * for this type.
 */
package com.meizu.mznfcpay.carkey.eventbus;

import androidx.annotation.Keep;

import eventbus.EventBusHelper;

@Keep
public class CarOperateEvent {
    public int id;
    public int status;
    public boolean isFromDKF = false;
    public String extraData = "";

    public CarOperateEvent(int id, int status, boolean isFromDKF) {
        this.id = id;
        this.status = status;
        this.isFromDKF = isFromDKF;
    }

    public CarOperateEvent(int id, int status, boolean isFromDKF, String extraData) {
        this.id = id;
        this.status = status;
        this.isFromDKF = isFromDKF;
        this.extraData = extraData;
    }

    /**
     * Leaves status at 0, the DKF flag false and extraData empty.
     */
    public CarOperateEvent(int id) {
        this.id = id;
    }

    public static void post(int id) {
        if (EventBusHelper.getDefault().hasSubscriberForEvent(CarOperateEvent.class)) {
            EventBusHelper.getDefault().post(new CarOperateEvent(id));
        }
    }

    /**
     * Use for DKF
     */
    public static void postDkf(int statusCode, int extraLevel, String extraStatusCode) {
        // The DKF arguments are mapped onto the shared fields: statusCode goes to id, extraLevel
        // to status and extraStatusCode to extraData, with the DKF flag set to true.
        if (EventBusHelper.getDefault().hasSubscriberForEvent(CarOperateEvent.class)) {
            EventBusHelper.getDefault().post(new CarOperateEvent(statusCode, extraLevel, true, extraStatusCode));
        }
    }

    public static void post(CarOperateEvent event) {
        if (EventBusHelper.getDefault().hasSubscriberForEvent(CarOperateEvent.class)) {
            EventBusHelper.getDefault().post(event);
        }
    }
}
