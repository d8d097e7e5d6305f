package com.meizu.mznfcpay.buscard.event;

import c.a_2;

import vi.c_2;

@a_2
public class PaymentChannelEvent {
    public String channel;
    public String supprtCardAttr;

    public static void post(String channel,String supprtCardAttr){
        // Without a subscriber for this type, nothing is built or posted.
        if (c_2.c().g(PaymentChannelEvent.class)) {
            PaymentChannelEvent temp = new PaymentChannelEvent();
            temp.channel = channel;
            temp.supprtCardAttr = supprtCardAttr;
            c_2.c().m(temp);
        }
    }
}
