/*
 * Event asking subscribers to return to the card list, optionally with an animation; it is created
 * only through post.
 */
package com.meizu.mznfcpay.event;

import androidx.annotation.Keep;

import org.greenrobot.eventbus.EventBus;

@Keep
public class BackToCardListEvent {
    private boolean mExecAnim;

    private BackToCardListEvent(boolean execAnim) {
        this.mExecAnim = execAnim;
    }

    public boolean shouldExecuteAnimation() {
        return mExecAnim;
    }

    public static void post(boolean execAnim) {
        // When no subscriber is registered, nothing is posted and the request is simply dropped;
        // the event is not kept for later subscribers.
        if (EventBus.getDefault().hasSubscriberForEvent(BackToCardListEvent.class)) {
            EventBus.getDefault().post(new BackToCardListEvent(execAnim));
        }
    }
}
