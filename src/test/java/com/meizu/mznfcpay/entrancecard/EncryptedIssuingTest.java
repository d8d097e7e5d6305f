/*
 * Runs the jobs that prepare and switch an encrypted door card on a simulated SE, NFC adapters and
 * a recorded TSM backend. The run helper queues a job on SeJobManager and waits for its callback
 * to fill an AtomicReference. Tests force failures by making the backend answer 500 or by changing
 * TmsNfcAdapter's auth result. The TAI-installed flag in CopyCardHelper is cleared before each
 * test and the auth result is reset after each one.
 */
package com.meizu.mznfcpay.entrancecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.nfc.NfcAdapter;

import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.ResultCallback;
import com.meizu.mznfcpay.entrancecard.job.CreateEncryptedMifareAmsdJob;
import com.meizu.mznfcpay.entrancecard.job.GdxDisableTAIJob;
import com.meizu.mznfcpay.entrancecard.job.GdxEnableTAIJob;
import com.meizu.mznfcpay.entrancecard.job.TmsScp03AuthJob;
import com.meizu.mznfcpay.entrancecard.utils.CopyCardHelper;
import com.meizu.mznfcpay.network.BackendStandIn;
import com.meizu.nfcpay.cardaid.CardAids;
import com.ralvelor.nfc.NxpNfcAdapter;
import com.tms.nfc.TmsNfcAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.simalliance.openmobileapi.SecureElement;

import java.util.concurrent.atomic.AtomicReference;

/** Issuing an encrypted door card: the TAI applet and AMSD on the SE, SCP03, TAI on and off. */
@RunWith(RobolectricTestRunner.class)
public class EncryptedIssuingTest {
    private Application app;
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        app = EntranceStandIns.phone(true);
        backend = EntranceStandIns.backend();
        // Clearing the flag makes the AMSD job load the TAI applet again instead of treating it as
        // already present.
        CopyCardHelper.setTaiInstalled(false);
    }

    @After
    public void tearDown() {
        // The auth result is put back to 0 because the SCP03 test sets it to 1.
        TmsNfcAdapter.setAuthResult(0);
        backend.close();
        EntranceStandIns.leave(app);
    }

    /**
     * The helper is generic so the same wait works for jobs that report a SnbResultModel and for
     * jobs that report a Boolean.
     */
    private static <T> T run(com.birbit.android.jobqueue.Job job, AtomicReference<T> answer) {
        SeJobManager.getInstance().addJob(job);
        EntranceStandIns.await(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void encryptedAmsdLoadsTheTaiAppletOnceThenCreatesTheDomain() {
        AtomicReference<SnbResultModel> answer = new AtomicReference<>();
        SnbResultModel result = run(new CreateEncryptedMifareAmsdJob(answer::set), answer);
        assertTrue(result.isSuccess());
        // Success needs all three effects: the encrypted Mifare load file and the TAI AMSD are on
        // the SE, and the installed flag is set.
        assertTrue(SecureElement.getDefault().isInstalled(CardAids.SNB_ENCRYPTED_MIFARE_LOAD_FILE_AID));
        assertTrue(SecureElement.getDefault().isInstalled(CardAids.SNB_TAI_AMSD));
        assertTrue(CopyCardHelper.isTaiInstalled());
    }

    @Test
    public void encryptedAmsdFailsWhenTheTaiAppletCannotBeLoaded() {
        // With the OTA endpoint answering 500 the applet cannot be loaded, so the job stops before
        // creating the domain and leaves the flag false.
        backend.status(EntranceStandIns.TSM_OTA, 500);
        AtomicReference<SnbResultModel> answer = new AtomicReference<>();
        SnbResultModel result = run(new CreateEncryptedMifareAmsdJob(answer::set), answer);
        assertFalse(result.isSuccess());
        assertEquals("Failed to load NXP TAI Applet", result.getResultMsg());
        assertFalse(SecureElement.getDefault().isInstalled(CardAids.SNB_TAI_AMSD));
        assertFalse(CopyCardHelper.isTaiInstalled());
    }

    @Test
    public void scp03AuthHoldsOnlyWhenRawDataModeAuthenticates() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Boolean> ok = new AtomicReference<>();
        assertTrue(run(new TmsScp03AuthJob(activity, ok::set), ok));
        // A successful authentication also leaves M1 raw-data mode enabled and sends a
        // createTmsMifareAmsd request to the OTA endpoint.
        assertTrue(TmsNfcAdapter.getDefaultAdapter(app).isM1RawDataModeEnabled());
        EntranceStandIns.await(() -> EntranceStandIns.last(EntranceStandIns.TSM_OTA) != null);
        assertTrue(EntranceStandIns.last(EntranceStandIns.TSM_OTA).body.contains("createTmsMifareAmsd"));

        // Auth result 1 makes authentication fail; the job then reports false and raw-data mode
        // stays off.
        TmsNfcAdapter.setAuthResult(1);
        AtomicReference<Boolean> refused = new AtomicReference<>();
        assertFalse(run(new TmsScp03AuthJob(activity, refused::set), refused));
        assertFalse(TmsNfcAdapter.getDefaultAdapter(app).isM1RawDataModeEnabled());
    }

    @Test
    public void taiIsSwitchedOnAndOffWithTheSeInterface() {
        // The NXP adapter is taken from the default NfcAdapter so the test can read whether the SE
        // interface is active.
        NxpNfcAdapter nxp = NxpNfcAdapter.getNxpNfcAdapter(NfcAdapter.getDefaultAdapter(app));
        AtomicReference<Boolean> on = new AtomicReference<>();
        assertTrue(run(new GdxEnableTAIJob(on::set), on));
        assertTrue(nxp.isSeInterfaceActive());

        AtomicReference<Boolean> off = new AtomicReference<>();
        assertTrue(run(new GdxDisableTAIJob(off::set), off));
        assertFalse(nxp.isSeInterfaceActive());
        // Disabling TAI also sends a disableTAIModel request to the OTA endpoint.
        assertTrue(EntranceStandIns.last(EntranceStandIns.TSM_OTA).body.contains("disableTAIModel"));

        // Once the OTA endpoint fails, enabling TAI reports false.
        backend.status(EntranceStandIns.TSM_OTA, 500);
        AtomicReference<Boolean> failed = new AtomicReference<>();
        assertFalse(run(new GdxEnableTAIJob(failed::set), failed));
    }

    @Test
    public void issuedCardIsReportedToTheServer() {
        AtomicReference<Result> answer = new AtomicReference<>();
        CopyCardHelper.getInstance().syncIssuedEncryptedCard("app-7", new ResultCallback() {
            @Override
            public void onResult(Result result) {
                answer.set(result);
            }
        });
        EntranceStandIns.await(() -> answer.get() != null);
        assertTrue(answer.get().isSuccess());
        // The app code given to syncIssuedEncryptedCard reaches the server as the appCode form
        // field.
        assertEquals("app-7", EntranceStandIns.last(EntranceStandIns.ISSUED_OK).form.get("appCode"));
    }
}
