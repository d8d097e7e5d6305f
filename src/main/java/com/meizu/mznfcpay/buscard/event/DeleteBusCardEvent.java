package com.meizu.mznfcpay.buscard.event;

import androidx.annotation.Keep;

import com.meizu.mznfcpay.event.CardDeleteEvent;

import org.greenrobot.eventbus.EventBus;

@Keep
public final class DeleteBusCardEvent {
    public String aid;

    private DeleteBusCardEvent(String aid)
    {
        this.aid = aid;
    }

    /**
     * Posts only when something is subscribed to this event type; otherwise the CardDeleteEvent is
     * skipped too.
     */
    public static void post(String aid)
    {
        if (EventBus.getDefault().hasSubscriberForEvent(DeleteBusCardEvent.class)) {
            CardDeleteEvent.postSuccess(1, aid);
            EventBus.getDefault().post(new DeleteBusCardEvent(aid));
        }
    }
}
