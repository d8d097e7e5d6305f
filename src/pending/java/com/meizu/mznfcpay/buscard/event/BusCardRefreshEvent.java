package com.meizu.mznfcpay.buscard.event;

import org.greenrobot.eventbus.EventBus;

public class BusCardRefreshEvent {

	public static void post() {
		// Carries no data; subscribers only learn that a refresh is wanted.
		if (EventBus.a().a(BusCardRefreshEvent.class)) {
			EventBus.a().d(new BusCardRefreshEvent());
		}
	}
}
