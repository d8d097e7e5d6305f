/*
 * Stand-in for the maker's NFC payment service com.meizu.payment.PaymentServiceSMX (not served by any
 * registry): the off-host (secure element) card-emulation service that names this app as the phone's
 * default NFC payment app. The secure element answers the reader itself, so the service does no work.
 */
package com.meizu.payment;

import android.content.Intent;
import android.nfc.cardemulation.OffHostApduService;
import android.os.IBinder;

public class PaymentServiceSMX extends OffHostApduService {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
