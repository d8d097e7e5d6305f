package com.meizu.mznfcpay.carkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.carkey.job.DkPairingCrsJob;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.utils.CCCCarKeyHelper;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.common.ResultCallback;
import com.meizu.mznfcpay.dk.DKAppletInstallJob;
import com.meizu.mznfcpay.dk.DKCreateCAJob;
import com.meizu.mznfcpay.dk.DigitalKeyManager;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.nfcpay.cardaid.CardAids;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simalliance.openmobileapi.SecureElement;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Adding a digital key. The digital key applet is installed on the SE (through
 * the TSM), the car maker's CA is created on it, the SE is switched to pairing and the digital key
 * framework creates the key with the car; the key the server then reports becomes a car key card.
 */
@RunWith(RobolectricTestRunner.class)
public class DkAddKeyTest {
    @Rule
    public final CarKeyStandIns standIns = new CarKeyStandIns();

    /**
     * The job is built with a callback that stores the result and sets a flag; the flag is an
     * array so the lambda can write it. The wait ends on that flag, so a null result is still
     * returned.
     */
    private static SnbResultModel run(java.util.function.Function<com.meizu.mznfcpay.job.JobCallback<SnbResultModel>,
            com.birbit.android.jobqueue.Job> job) {
        AtomicReference<SnbResultModel> result = new AtomicReference<>();
        boolean[] answered = {false};
        SeJobManager.getInstance().addJob(job.apply(r -> {
            result.set(r);
            answered[0] = true;
        }));
        EntranceStandIns.await(() -> answered[0]);
        return result.get();
    }

    @Test
    public void installsTheAppletCreatesTheCaAndPairsTheKey() throws Exception {
        SnbResultModel installed = run(DKAppletInstallJob::new);
        // The message carries the TSM operations log, so a failure shows how far the install got.
        assertTrue(installed.getResultMsg() + " " + standIns.tsmOperations, installed.isSuccess());
        assertTrue(SecureElement.getDefault().isInstalled(CardAids.DK_ELF_AID));
        assertTrue(SecureElement.getDefault().isInstalled(CardAids.DK_AID));
        assertTrue(DigitalKeyManager.isActivated());

        // The CA job for the LYNKCO brand.
        SnbResultModel ca = run(cb -> new DKCreateCAJob(cb, CarKeyStandIns.LYNKCO));
        assertTrue(ca.getResultMsg(), ca.isSuccess());
        assertTrue(standIns.tsmOperations.contains("dkRequestCsr"));
        // the target maker's CA is reported at once; its certificate is kept when the job ends
        EntranceStandIns.await(() -> DigitalKeyManager.isCaCreated(CarKeyStandIns.OEM_ID));

        Boolean[] started = {null};
        // true starts pairing; started stays null until the job answers, which ends the wait.
        SeJobManager.getInstance().addJob(new DkPairingCrsJob(true, r -> started[0] = r));
        EntranceStandIns.await(() -> started[0] != null);
        assertTrue(CCCCarKeyHelper.getInstance().isPairing());

        // the car reports the new key to the server, which then lists it for the account
        standIns.serverKey("dk-car-1", "LVIN0000000001234", "My 08");
        AtomicReference<Object> created = new AtomicReference<>();
        CCCCarKeyHelper.pair("https://dk.example/pair?keyId=dk-car-1", "LYNKCO-08", new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                created.set(data);
            }

            @Override
            public void onFailure(String message) {
                // A failure also sets the reference, so the wait ends and the next assertion
                // prints the message.
                created.set("failed: " + message);
            }
        });
        EntranceStandIns.await(() -> created.get() != null);
        assertTrue(String.valueOf(created.get()), created.get() instanceof CarKeyItem);
        CarKeyItem key = (CarKeyItem) created.get();
        assertEquals("dk-car-1", key.getCarKeyId());
        assertEquals(CarKeyStandIns.LYNKCO, key.getBrandId());
        assertEquals(CardAids.DK_AID, key.getCardAid());
        assertEquals("My 08", key.getCarModel());
        assertTrue(standIns.framework.hasKey("dk-car-1"));
        // The new key is the only CCC card.
        assertEquals(1, CarKeyUtils.getCccItems().size());

        Boolean[] ended = {null};
        // false ends pairing.
        SeJobManager.getInstance().addJob(new DkPairingCrsJob(false, r -> ended[0] = r));
        EntranceStandIns.await(() -> ended[0] != null);
        assertFalse(CCCCarKeyHelper.getInstance().isPairing());
    }

    @Test
    public void theTestScreenCreatesAKeyFromNameAndPin() {
        org.robolectric.android.controller.ActivityController<com.meizu.mznfcpay.carkey.ui.CarKey3cActivity> controller =
                org.robolectric.Robolectric.buildActivity(com.meizu.mznfcpay.carkey.ui.CarKey3cActivity.class).setup();
        com.meizu.mznfcpay.carkey.ui.CarKey3cActivity activity = controller.get();
        activity.nameInput.setText("Garage car");
        activity.pinInput.setText("20241234");
        activity.findViewById(com.meizu.mznfcpay.R.id.main_button).performClick();
        // the PIN is the key id the framework is asked for, the name its nonce
        assertEquals("20241234/Garage car", standIns.framework.lastCreateRequest);
        assertTrue(standIns.framework.hasKey("20241234"));

        // an empty name asks for nothing
        standIns.framework.lastCreateRequest = null;
        activity.nameInput.setText("");
        // a tap again counts once the click guard's 800 ms have passed
        org.robolectric.shadows.ShadowLooper.idleMainLooper(800, java.util.concurrent.TimeUnit.MILLISECONDS);
        activity.findViewById(com.meizu.mznfcpay.R.id.main_button).performClick();
        org.junit.Assert.assertNull(standIns.framework.lastCreateRequest);
        // Runs the posted toast before its text is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("名字不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Runs the activity through to destroy so it does not outlive the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void aRefusedPersonalisationLeavesNoApplet() {
        standIns.failingOperations.put("dkPersonalize", true);
        SnbResultModel installed = run(DKAppletInstallJob::new);
        assertFalse(installed.isSuccess());
        assertEquals("DK Applet install failed", installed.getResultMsg());
        assertFalse(SecureElement.getDefault().isInstalled(CardAids.DK_AID));
        // A failed install leaves nothing for DigitalKeyManager to report.
        assertFalse(DigitalKeyManager.isDkInstalled());
    }

    @Test
    public void noCaWithoutACarMaker() {
        // An empty maker list; the job stops before asking for a CSR.
        EntranceStandIns.answer(standIns.backend, CarKeyStandIns.OEM_LIST,
                call -> "{\"result_code\":\"0\",\"result_msg\":\"ok\",\"data\":[]}");
        SnbResultModel ca = run(cb -> new DKCreateCAJob(cb, CarKeyStandIns.LYNKCO));
        assertFalse(ca.isSuccess());
        assertEquals("No Vehicle Oem found", ca.getResultMsg());
        assertFalse(standIns.tsmOperations.contains("dkRequestCsr"));
    }

    @Test
    public void aKeyTheServerDoesNotKnowGivesNoCard() {
        AtomicReference<Object> created = new AtomicReference<>();
        CCCCarKeyHelper.pair("https://dk.example/pair?keyId=dk-car-2", "LYNKCO-08", new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // A null card is stored as "no card", so the wait still ends.
                created.set(data == null ? "no card" : data);
            }
        });
        EntranceStandIns.await(() -> created.get() != null);
        assertEquals("no card", created.get());
        // The framework was asked to create the key even though no card resulted.
        assertNotNull(standIns.framework.lastCreateRequest);
        // the sync drops the framework's key that no server record backs
        assertFalse(standIns.framework.hasKey("dk-car-2"));
    }
}
