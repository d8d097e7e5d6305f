/*
 * Asks bus-card views to refresh over the default EventBus, posting only when a subscriber is
 * registered.
 */
package com.meizu.mznfcpay.buscard.event;

import org.greenrobot.eventbus.EventBus;

public class BusCardRefreshEvent {

	public static void post() {
		if (EventBus.getDefault().hasSubscriberForEvent(BusCardRefreshEvent.class)) {
			EventBus.getDefault().post(new BusCardRefreshEvent());
		}
	}
}
