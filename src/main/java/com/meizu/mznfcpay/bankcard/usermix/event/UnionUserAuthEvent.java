/*
 * Carries the outcome of a union user auth step (title, url, success) over the shared event bus;
 * instances exist only through post, which builds and posts one only when some subscriber is
 * registered for this type, so with none the event is dropped.
 */
package com.meizu.mznfcpay.bankcard.usermix.event;

import androidx.annotation.Keep;

import eventbus.EventBusHelper;

@Keep
public final class UnionUserAuthEvent {

    public String title;
    public String url;
    public boolean success;

    private UnionUserAuthEvent(String title, String url, boolean success) {
        this.title = title;
        this.url = url;
        this.success = success;
    }

    public static void post(String title, String url, boolean success) {
        if (EventBusHelper.getBus().hasSubscriber(UnionUserAuthEvent.class)) {
            EventBusHelper.getBus().post(new UnionUserAuthEvent(title, url, success));
        }
    }

    @Override
    public String toString() {
        // The title is left out of the string form.
        return "UnionUserAuthEvent{" +
                success +
                ", " + url + "}";
    }
}
