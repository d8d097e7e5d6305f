/*
 * Exercises the TeIDEngine service as another app would. setUp binds it with Robolectric and wraps
 * the returned binder with IeIDEngine.Stub.asInterface. Each engine call runs on a separate
 * thread, as a binder call would, and the test waits for it with a timeout. The b_2.DEVICE state
 * decides availability and whether opening is needed, and a SecureElement responder supplies the
 * applet's answers to transmit. tearDown resets the device state, removes the responder and
 * deletes the applet.
 */
package com.meizu.mznfcpay.eid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;

import com.ixlano.eidapi.b_2;
import com.meizu.mznfcpay.eid.ui.activity.EIDExportOpenActivity;
import com.meizu.mznfcpay.eid.utils.EIDManager;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.nfcpay.cardaid.CardAids;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.simalliance.openmobileapi.SecureElement;

import cn.telvotec.service.IeIDEngine;
import cn.telvotec.service.RespParams;
import cn.telvotec.service.TeIDEngine;
import cn.telvotec.service.TeIDState;

/**
 * Another app binds the eID engine and asks whether an eID is there, which version
 * answers, asks for an eID (the opening screen starts for it; leaving it cancels), and sends APDUs
 * to the eID applet on the SE.
 */
@RunWith(RobolectricTestRunner.class)
public class TeIDEngineTest {

    private Application app;
    private IeIDEngine engine;

    @Before
    public void setUp() {
        app = EntranceStandIns.phone(true);
        SecureElement.getDefault().installApplet(CardAids.EID_AID);
        // onBind is called with an explicit intent for TeIDEngine; the binder it returns is the
        // engine's interface for the tests.
        IBinder binder = Robolectric.setupService(TeIDEngine.class).onBind(new Intent(app, TeIDEngine.class));
        engine = IeIDEngine.Stub.asInterface(binder);
    }

    @After
    public void tearDown() {
        b_2.DEVICE.reset();
        // The responder is cleared before the applet is deleted, so no answer function is left
        // behind for the next test.
        SecureElement.getDefault().setResponder(CardAids.EID_AID, null);
        SecureElement.getDefault().deleteApplet(CardAids.EID_AID);
        EntranceStandIns.leave(app);
    }

    /** Another app's call arrives on a binder thread, never on the main thread. */
    private static RespParams call(java.util.concurrent.Callable<RespParams> binderCall) throws Exception {
        // Running the call on a new thread keeps it off the main looper; the 20-second get makes a
        // hung engine fail with a TimeoutException instead of blocking the test run.
        java.util.concurrent.FutureTask<RespParams> task = new java.util.concurrent.FutureTask<>(binderCall);
        new Thread(task).start();
        return task.get(20, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void anInstalledEidIsAvailableAndTheEngineTellsItsVersion() throws Exception {
        b_2.DEVICE.state = EIDManager.EIDState.INSTALLED_CERTIFICATE.getState();
        RespParams available = call(() -> engine.eIDAvailable("test"));
        // Code 0 together with the TEID_AVAILABLE_EID_DIGITAL_ID_AND_EID value under the TeIDState
        // key is how an installed certificate reads to the caller.
        assertEquals(0L, available.getCode());
        assertEquals(TeIDState.TEID_AVAILABLE_EID_DIGITAL_ID_AND_EID.value(), available.get(TeIDState.KEY.value()));

        RespParams version = call(() -> engine.getVersion());
        assertEquals(0L, version.getCode());
        assertTrue(version.getContent().contains("version_name"));
    }

    @Test
    public void anUnreadableEidServiceIsNotAvailable() throws Exception {
        b_2.DEVICE.state = EIDManager.EIDState.ERROR.getState();
        RespParams available = call(() -> engine.eIDAvailable("test"));
        // An ERROR state gives code -1 and the TEID_NOT_AVAILABLE_SUPPORT_ALL value.
        assertEquals(-1L, available.getCode());
        assertEquals(TeIDState.TEID_NOT_AVAILABLE_SUPPORT_ALL.value(), available.get(TeIDState.KEY.value()));
    }

    @Test
    public void createeIdOpensTheExportScreenAndLeavingItCancels() throws Exception {
        // UNINSTALLED_APP means there is no eID yet, so createeID has to start the opening screen.
        b_2.DEVICE.state = EIDManager.EIDState.UNINSTALLED_APP.getState();
        // createeID blocks until the screen it started ends, so it runs on its own thread while
        // the test drives that screen.
        java.util.concurrent.FutureTask<RespParams> create = new java.util.concurrent.FutureTask<>(() -> engine.createeID());
        Thread caller = new Thread(create);
        caller.start();
        // the engine waits for the opening screen it started
        EntranceStandIns.await(() -> caller.getState() == Thread.State.TIMED_WAITING
                && shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EIDExportOpenActivity.class.getName(), started.getComponent().getClassName());

        // The screen is built from the engine's own intent, so it receives whatever extras the
        // engine put there; finishing it without opening is what cancels the request.
        EIDExportOpenActivity screen = Robolectric.buildActivity(EIDExportOpenActivity.class, started).setup().get();
        screen.finish();
        RespParams result = create.get(20, java.util.concurrent.TimeUnit.SECONDS);
        // 57345 is the code the engine returns for a screen that was left this way.
        assertEquals(57345L, result.getCode());
    }

    @Test
    public void anApduGoesToTheEidAppletAndItsAnswerComesBack() throws Exception {
        // For any command the responder answers with data bytes 12 34 followed by status word 90
        // 00.
        SecureElement.getDefault().setResponder(CardAids.EID_AID,
                cmd -> new byte[]{0x12, 0x34, (byte) 0x90, 0x00});
        // The APDU goes in as a hex string, and the second argument is 0.
        RespParams response = call(() -> engine.transmit("00B0000002", 0));
        assertEquals(0L, response.getCode());
        // The content is upper-cased before the match, so the check holds whichever case of hex
        // the engine uses.
        assertTrue(response.getContent().toUpperCase().contains("12349000"));
    }
}
