/*
 * Binds the inside-pay service under Robolectric and drives it through its IAlixPayInside
 * interface, checking both the string each pay call returns and what a registered trade listener
 * records. The first test binds with the insidePay action, registers a Listener, then pays a full
 * order, an empty order and, after unregistering, one more order, counting the listener's records
 * after each step. The second test checks that a different action and a null intent get no binder.
 * The controller is kept in a field so tearDown can destroy whichever service a test created.
 */
package com.alipay.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * An app binds the cashier's inside-pay service with the insidePay action, registers its trade
 * listener and pays; with no cashier here the trade fails, and the listener hears it.
 */
@RunWith(RobolectricTestRunner.class)
public class MspInsideServiceTest {
    private static final String ACTION = "com.alipay.android.app.insidePay";
    private ServiceController<MspInsideService> controller;

    /**
     * Joins each callback's four values into one pipe-separated line, so an assertion can compare
     * order, status, code and extra as a single string; a null extra shows as the text null.
     */
    private static final class Listener extends IRemoteTradeCallback.Stub {
        final List<String> results = new ArrayList<>();

        @Override
        public void onTradeResult(String orderInfo, String status, int resultCode, String extra) {
            results.add(orderInfo + "|" + status + "|" + resultCode + "|" + extra);
        }
    }

    @After
    public void tearDown() {
        // Null when a test failed before the service was built; otherwise the service is destroyed
        // after every test.
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void insidePayBindsAndReportsTheTradeToTheListener() throws Exception {
        Intent intent = new Intent(ACTION);
        controller = Robolectric.buildService(MspInsideService.class, intent).create();
        IBinder binder = controller.get().onBind(intent);
        assertNotNull(binder);
        // Checked only after create and onBind, so one of those calls must have set up the shared
        // cashier instance.
        assertNotNull(MspInitAssistService.getMspInstance());

        IAlixPayInside pay = IAlixPayInside.Stub.asInterface(binder);
        Listener listener = new Listener();
        pay.registerListener(listener);
        String result = pay.pay("partner=\"2088\"&out_trade_no=\"T1\"&total_fee=\"0.01\"");

        // The result string starts with status 4000, and the listener receives 4000 both as status
        // and as result code.
        assertTrue(result, result.startsWith("resultStatus={4000}"));
        assertEquals(1, listener.results.size());
        assertEquals("partner=\"2088\"&out_trade_no=\"T1\"&total_fee=\"0.01\"|4000|4000|null", listener.results.get(0));

        // An empty order is refused as a parameter error; after unregistering nothing is heard.
        assertTrue(pay.pay("").startsWith("resultStatus={4001}"));
        // The refused empty order is still reported to the listener, so the count goes from 1 to
        // 2.
        assertEquals(2, listener.results.size());
        pay.unregisterListener();
        pay.pay("out_trade_no=\"T2\"");
        // Still 2: once unregistered, the third pay call reaches no listener.
        assertEquals(2, listener.results.size());
    }

    @Test
    public void otherActionsGetNoBinder() {
        controller = Robolectric.buildService(MspInsideService.class).create();
        assertNull(controller.get().onBind(new Intent("com.alipay.android.app.pay")));
        assertNull(controller.get().onBind(null));
    }
}
