/*
 * Marker event with no data; subscribers react only to its arrival.
 */
package com.meizu.mznfcpay.entrancecard.eventbus;

import androidx.annotation.Keep;

@Keep
public class CardFoundEvent {
    public CardFoundEvent() {
    }
}
