package com.meizu.mznfcpay.buscard.event;

import c.a_2;

import com.meizu.mznfcpay.event.CardDeleteEvent;

import vi.c_2;

@a_2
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
        if (c_2.c().g(DeleteBusCardEvent.class)) {
            CardDeleteEvent.postSuccess(1, aid);
            c_2.c().m(new DeleteBusCardEvent(aid));
        }
    }
}
