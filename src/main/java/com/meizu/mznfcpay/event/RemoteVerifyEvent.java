/*
 * Result of a remote verification, posted only when a subscriber exists; OK, CANCEL and FAIL are
 * the values offered for stauts.
 */
package com.meizu.mznfcpay.event;

import androidx.annotation.Keep;

import org.greenrobot.eventbus.EventBus;

@Keep
public class RemoteVerifyEvent {
    public static final int OK = 0;
    public static final int CANCEL = 1;
    public static final int FAIL = 2;

    public int stauts;
    public String message;
    /**
     * The constructor leaves verifyByPassword false and cardRefId null; a poster that needs them
     * must assign them before calling post.
     */
    public boolean verifyByPassword;
    public String cardRefId;

    public RemoteVerifyEvent(int stauts, String message) {
        super();
        this.stauts = stauts;
        this.message = message;
    }

    public static void post(RemoteVerifyEvent event) {
        if (EventBus.getDefault().hasSubscriberForEvent(RemoteVerifyEvent.class)) {
            EventBus.getDefault().post(event);
        }
    }
}
