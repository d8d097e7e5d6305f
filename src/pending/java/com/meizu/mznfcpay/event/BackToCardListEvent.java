package com.meizu.mznfcpay.event;

import android.support.annotation.Keep;

import org.greenrobot.eventbus.c;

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
        if (c.a().a(BackToCardListEvent.class)) {
            c.a().d(new BackToCardListEvent(execAnim));
        }
    }
}
