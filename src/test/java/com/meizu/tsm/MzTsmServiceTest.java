package com.meizu.tsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.IBinder;
import android.os.Parcel;

import com.meizu.mznfcpay.network.BackendStandIn;
import com.meizu.tsmagent.SeAccessStandIns;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simalliance.openmobileapi.SecureElement;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Another app bound to the TSM service: CPLC and default card on the SE, and an applet operation
 * that the wallet's request processor sends to its TSM.
 */
@RunWith(RobolectricTestRunner.class)
public class MzTsmServiceTest {
    /**
     * Installed in setUp and deleted in tearDown; it serves both as the default card and as the
     * target of the applet operation.
     */
    private static final String BUS_AID = "D1560000401000000000000100000077";

    private Application app;
    private BackendStandIn backend;
    /**
     * A thread-safe list because the /ota handler may add to it on a thread other than the one
     * that asserts on it.
     */
    private final List<String> ota = new CopyOnWriteArrayList<>();
    /**
     * The default instance is shared by every test in the run, which is why tearDown must delete
     * what setUp installs.
     */
    private final SecureElement se = SecureElement.getDefault();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new BackendStandIn();
        // The applet must be on the SE before setDefaultCard can activate it.
        se.installApplet(BUS_AID);
        SeAccessStandIns.connect(app);
    }

    @After
    public void tearDown() {
        backend.close();
        SeAccessStandIns.release();
        se.deleteApplet(BUS_AID);
    }

    /**
     * The calling app's side of ITsmService (the app serves the interface only): each call is a
     * transaction on the bound binder with the string arguments and a string reply.
     */
    private static final class Caller {
        private final IBinder remote;

        Caller(IBinder remote) {
            this.remote = remote;
        }

        /**
         * The interface token goes first so the stub's onTransact can check it, followed by the
         * arguments in order. readException rethrows an exception the service wrote into the
         * reply, and the finally block recycles both parcels even when transact throws.
         */
        private String call(int code, String... args) throws Exception {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.meizu.tsm.ITsmService");
                for (String arg : args) {
                    data.writeString(arg);
                }
                // Flags 0 make a two-way call, so the reply is filled in before transact returns.
                remote.transact(code, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        String getCplc() throws Exception {
            // The transaction codes come from the generated Stub; getCplc and getDefaultCard send
            // no arguments after the token.
            return call(ITsmService.Stub.TRANSACTION_getCplc);
        }

        String getDefaultCard() throws Exception {
            return call(ITsmService.Stub.TRANSACTION_getDefaultCard);
        }

        String setDefaultCard(String aid) throws Exception {
            return call(ITsmService.Stub.TRANSACTION_setDefaultCard, aid);
        }

        String appletManage(String params) throws Exception {
            return call(ITsmService.Stub.TRANSACTION_appletManage, params);
        }
    }

    @Test
    public void answersCplcDefaultCardAndAppletOperations() throws Exception {
        // bind fails the test unless the service is declared and exported. Its binder runs each
        // call on a thread of its own while the main looper is idled.
        Caller tsm = new Caller(SeAccessStandIns.bind(app, MzTsmService.class));

        JSONObject cplc = new JSONObject(tsm.getCplc());
        assertEquals("0", cplc.getString("result_code"));
        assertEquals(se.getCplc(), cplc.getJSONObject("data").getString("cplc"));

        assertEquals("0", new JSONObject(tsm.setDefaultCard(BUS_AID)).getString("result_code"));
        // The switch has to reach the SE itself, not only a stored setting.
        assertTrue(se.isActivated(BUS_AID));
        JSONObject defaultCard = new JSONObject(tsm.getDefaultCard());
        assertEquals("0", defaultCard.getString("result_code"));
        assertEquals(BUS_AID, defaultCard.getJSONObject("data").getString("instance_id"));

        // The applet operation goes to the wallet's TSM as it came; the TSM's result is the reply.
        backend.answer("/ota", call -> {
            // The raw body is kept so the fields the TSM received can be checked after the reply.
            ota.add(call.body);
            return "{\"result_code\":\"0\",\"result_msg\":\"installed\"}";
        });
        JSONObject managed = new JSONObject(tsm.appletManage(
                "{\"instance_id\":\"" + BUS_AID + "\",\"operation\":\"loadinstall\"}"));
        assertEquals("0", managed.getString("result_code"));
        // Exactly one request reaches /ota for one appletManage call.
        assertEquals(1, ota.size());
        JSONObject sent = new JSONObject(ota.get(0));
        assertEquals(BUS_AID, sent.getString("instance_id"));
        assertEquals("loadinstall", sent.getString("operation"));
    }
}
