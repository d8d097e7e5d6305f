/*
 * Posts a one-field event saying whether an eID signing was confirmed; nothing is posted when no
 * subscriber exists for this class.
 */
package cn.telvotec.service.event;

import androidx.annotation.Keep;

import eventbus.EventBusHelper;

@Keep
public class EidSignConfirmEvent {
    public boolean confirmed;

    public static void post(boolean confirmed) {
        if (!EventBusHelper.getInstance().hasSubscriber(EidSignConfirmEvent.class)) return;

        EidSignConfirmEvent event = new EidSignConfirmEvent();
        event.confirmed = confirmed;
        EventBusHelper.getInstance().post(event);
    }
}
