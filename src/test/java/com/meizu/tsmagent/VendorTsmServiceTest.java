/*
 * Binds VendorTsmService as the card network's TSM app would and checks each reply through a Reply
 * callback. getCPLC, getTrustId, getVersion and createSSD call back before they return, so their
 * Reply is read at once. getStatus only sends a broadcast: after the main looper is idled, the
 * receiver's started service shows up on the shadow application. The test then creates
 * UpayTsmActionService with that intent and polls for up to 10 s until the callback fires. setUp
 * saves the static BusConstants.serial and connects the SE; tearDown restores the serial and
 * releases the SE singletons.
 */
package com.meizu.tsmagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.meizu.mznfcpay.bankcard.UpayTsmActionService;
import com.meizu.tsmagent.buscard.BusConstants;
import com.meizu.tsmagent.upay.VendorTsmService;
import com.unionpay.tsm.vendorservice.IVendorTsmCallback;
import com.unionpay.tsm.vendorservice.IVendorTsmService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.simalliance.openmobileapi.SecureElement;

/**
 * The card network's TSM app bound to the wallet's vendor-TSM service: the SE's CPLC, the trust id
 * and the version are answered at once; the pay status goes on as a broadcast that the wallet's
 * own TSM action service answers through the caller's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorTsmServiceTest {
    private Application app;
    private final SecureElement se = SecureElement.getDefault();
    /**
     * Holds the serial the trust-id test overwrites, so tearDown can put it back for later tests.
     */
    private String savedSerial;

    /** The TSM app's callback: records the one reply it gets. */
    private static final class Reply extends IVendorTsmCallback.Stub {
        /**
         * These fields are volatile because the status reply is written on another thread while
         * the test thread polls them.
         */
        volatile Bundle result;
        volatile String errorCode;

        @Override
        public void onResult(Bundle result) {
            this.result = result;
        }

        @Override
        public void onError(String errorCode, String errorDesc) {
            this.errorCode = errorCode;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // ReflectionHelpers reads the static field by name, whatever its visibility.
        savedSerial = ReflectionHelpers.getStaticField(BusConstants.class, "serial");
        SeAccessStandIns.connect(app);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(BusConstants.class, "serial", savedSerial);
        SeAccessStandIns.release();
    }

    private IVendorTsmService bind() {
        return IVendorTsmService.Stub.asInterface(SeAccessStandIns.bind(app, VendorTsmService.class));
    }

    @Test
    public void cplcTrustIdAndVersionAreAnsweredAtOnce() throws Exception {
        IVendorTsmService service = bind();

        Reply cplc = new Reply();
        service.getCPLC(cplc);
        assertEquals(se.getCplc(), cplc.result.getString("cplcData"));

        // The trust id is built from the phone's serial number, 84 characters long.
        ReflectionHelpers.setStaticField(BusConstants.class, "serial", "861QECSK2252Q");
        // The serial is set before the call, so the trust id is derived from this value.
        Reply trust = new Reply();
        service.getTrustId(trust);
        assertEquals("0000", trust.result.getString("resultCode"));
        String teeId = trust.result.getString("teeIdData");
        assertEquals(84, teeId.length());
        assertTrue(teeId.startsWith("ODYxUUVDU0syMjUyUQ=="));
        // The same string is returned under both teeIdData and cplcData.
        assertEquals(teeId, trust.result.getString("cplcData"));

        Reply version = new Reply();
        service.getVersion(version);
        assertEquals("01.00.02", version.result.getString("version"));
        Reply ssd = new Reply();
        // createSSD only acknowledges, with resultCode "0000".
        service.createSSD(ssd);
        assertEquals("0000", ssd.result.getString("resultCode"));
    }

    @Test
    public void statusGoesOnToTheTsmActionServiceWhichAnswersTheCaller() throws Exception {
        Reply status = new Reply();
        bind().getStatus(status);
        // Idling delivers the broadcast, and its receiver calls startService, which the shadow
        // records without running.
        shadowOf(Looper.getMainLooper()).idle();

        // The broadcast carries the caller's callback; the receiver starts the action service.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the receiver starts the TSM action service", started);
        assertEquals("com.meizu.mznfcpay.UPAY_TSM_GET_STATUS", started.getAction());
        assertEquals(UpayTsmActionService.class.getName(), started.getComponent().getClassName());
        // The recorded intent is delivered by hand: the service is created, then onStartCommand
        // runs with flags 0 and startId 1.
        Robolectric.buildService(UpayTsmActionService.class, started).create().startCommand(0, 1);
        // The deadline is 10 s, and each 20 ms pass idles the main looper so anything the action
        // service posts there gets to run.
        long end = System.currentTimeMillis() + 10000;
        while (status.result == null && status.errorCode == null) {
            if (System.currentTimeMillis() > end) {
                fail("the wallet does not answer the status request");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // onError must never have fired, even though onResult did.
        assertNull(status.errorCode);
        assertEquals("0000", status.result.getString("resultCode"));
        assertFalse(status.result.getBoolean("maxCardNumReached"));
    }
}
