/*
 * Reports an eID verification outcome over the event bus. The outcome comes as a status code, a
 * message, and whether a password was used.
 */
package com.meizu.mznfcpay.event;

import androidx.annotation.Keep;

import eventbus.EventBusHelper;

@Keep
public class EIDVerifyEvent {
    /**
     * Status values for subscribers to compare against.
     */
    public static final int OK     = 0;
    public static final int CANCEL = 1;
    public static final int FAIL   = 2;
    public int     status;
    public String  message;
    public boolean verifiedByPwd;

    public static void post(boolean verifiedByPwd, int resultCode, String message) {
        if (EventBusHelper.getInstance().hasSubscriberForEvent(EIDVerifyEvent.class)) {
            EIDVerifyEvent e = new EIDVerifyEvent();
            // The result code is stored without checking that it is one of the three constants.
            e.status = resultCode;
            e.message = message;
            e.verifiedByPwd = verifiedByPwd;
            EventBusHelper.getInstance().post(e);
        }
    }
}
