package com.meizu.mznfcpay.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import com.meizu.mznfcpay.bankcard.CardStatusChangedService;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.nfcmode.NxpNfcAdapterProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Broadcasts of the system that the app's manifest receivers answer. */
@RunWith(RobolectricTestRunner.class)
public class SystemEventReceiversTest {
    private Application app;

    @Before
    public void setUp() {
        app = EntranceStandIns.phone(false);
        // the controller extension is looked up afresh for this phone
        ReflectionHelpers.setStaticField(NxpNfcAdapterProxy.class, "instance", null);
        // Cleared so the wait below can only end on this phone's own write.
        ReflectionHelpers.setStaticField(NxpNfcAdapterProxy.class, "lastAbfMask", null);
    }

    @After
    public void tearDown() {
        // Removes the default payment component set by a test, so the next test starts without it.
        Settings.Secure.putString(app.getContentResolver(), "nfc_payment_default_component", null);
        ReflectionHelpers.setStaticField(NxpNfcAdapterProxy.class, "instance", null);
        EntranceStandIns.leave(app);
    }

    private Integer abfMaskAfter(String defaultPayment) {
        // Cleared again for each call; otherwise the wait would return the previous call's mask.
        ReflectionHelpers.setStaticField(NxpNfcAdapterProxy.class, "lastAbfMask", null);
        Settings.Secure.putString(app.getContentResolver(), "nfc_payment_default_component", defaultPayment);
        app.sendBroadcast(new Intent("android.nfc.action.PREFERRED_PAYMENT_CHANGED"));
        // the controller is switched on a thread of its own
        EntranceStandIns.await(() -> ReflectionHelpers.getStaticField(NxpNfcAdapterProxy.class, "lastAbfMask") != null);
        return ReflectionHelpers.getStaticField(NxpNfcAdapterProxy.class, "lastAbfMask");
    }

    @Test
    public void defaultPaymentChangeSetsWhatTheControllerListensWith() {
        ContentValues card = new ContentValues();
        card.put("card_aid", "A0000003330101010000000000000301");
        card.put("virtual_card_ref_id", "pay-1");
        card.put("card_type", 0);
        card.put("card_status", 1);
        app.getContentResolver().insert(Provider.cardUri, card);

        // another wallet became the default: the controller listens with all of A, B and F
        assertEquals(Integer.valueOf(7), abfMaskAfter("com.example.wallet/com.example.wallet.PayService"));
        // this app again, with a card but no default card: F only (the transit readers)
        assertEquals(Integer.valueOf(1), abfMaskAfter("com.meizu.mznfcpay/com.meizu.mznfcpay.PaymentServiceSMX"));
    }

    @Test
    public void cardStatusChangeStartsItsServiceUnderAWakeLock() {
        // the receiver's lock is kept for the process: an earlier start's lock is not this phone's
        CardStatusChangedReceiver.wakeLock = null;
        // Clears earlier starts, so the start read below is this broadcast's.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent("com.meizu.mznfcpay.ACTION_CARD_STATUS_CHANGED")
                .putExtra("virtualCardRefId", "pay-1").putExtra("cardStatus", 2));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(CardStatusChangedService.class.getName(), started.getComponent().getClassName());
        assertEquals("pay-1", started.getStringExtra("virtualCardRefId"));
        // The receiver keeps the lock in a static field, which is how the test reaches it.
        PowerManager.WakeLock lock = CardStatusChangedReceiver.wakeLock;
        assertNotNull(lock);
        assertTrue("the phone stays awake until the service is done", lock.isHeld());
        // Released and cleared so a held lock does not carry into another test.
        lock.release();
        CardStatusChangedReceiver.wakeLock = null;
    }
}
