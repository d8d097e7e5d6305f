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
     * Posts the CardDeleteEvent, and this event only when something is subscribed to its type.
     */
    public static void post(String aid)
    {
        CardDeleteEvent.postSuccess(1, aid);
        if (EventBus.getDefault().hasSubscriberForEvent(DeleteBusCardEvent.class)) {
            EventBus.getDefault().post(new DeleteBusCardEvent(aid));
        }
    }
}
