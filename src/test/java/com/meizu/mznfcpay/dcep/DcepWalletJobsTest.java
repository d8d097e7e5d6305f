package com.meizu.mznfcpay.dcep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.db.CardDatabase;
import com.meizu.mznfcpay.dcep.job.DcepCreateSSDJob;
import com.meizu.mznfcpay.dcep.job.DcepDeleteJob;
import com.meizu.mznfcpay.dcep.job.DcepDeleteSSDJob;
import com.meizu.mznfcpay.dcep.job.DcepSEQueryJob;
import com.meizu.mznfcpay.dcep.job.DcepUploadJob;
import com.meizu.mznfcpay.dcep.model.DcepCardItem;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.job.JobManager;
import com.meizu.mznfcpay.network.BackendStandIn;
import com.meizu.nfcpay.cardaid.CardAids;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simalliance.openmobileapi.SecureElement;

import java.io.InputStream;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The DCEP security domain is created and deleted through the TSM, the
 * wallet applet is read from the SE, and a wallet is deleted on the wallet server and from the
 * card list, or its state uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class DcepWalletJobsTest {
    /**
     * Shared with DcepPowerStateTest, so that class's hex, unhex and store helpers act on the same
     * applet this test installs.
     */
    private static final String WALLET_AID = DcepPowerStateTest.WALLET_AID;
    // header, wallet id, balance 100, max balance 200000, region, licence version, count 0x0C
    private static final String WALLET_DATA = "0081000000245003" + "0081900006056066" + "000000000064"
            + "000000030D40" + "0000000000005100" + "01" + "0C" + "5F0502DCDF9000";

    /**
     * Phone application from EntranceStandIns.phone(true), released again by
     * EntranceStandIns.leave in tearDown.
     */
    private Application app;
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        app = EntranceStandIns.phone(true);
        backend = EntranceStandIns.backend();
        // The DER certificate becomes the package's only signature; try-with-resources closes the
        // stream once its bytes are read.
        try (InputStream cert = getClass().getResourceAsStream("/com/meizu/mznfcpay/signing-cert.der")) {
            PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            info.signatures = new Signature[]{new Signature(cert.readAllBytes())};
        }
        // A successful delete answer carries the posted wallet_id back as its value; the refusal
        // test replaces this answer with its own.
        EntranceStandIns.answer(backend, "/dcep/deleteWallet.do", call -> "{\"code\":200,\"message\":\"\",\"value\":\""
                + call.form.get("wallet_id") + "\"}");
        // The update answer echoes the posted balance, so a wrong form field would show up in the
        // reply.
        EntranceStandIns.answer(backend, "/dcep/updateWallet.do", call -> "{\"code\":200,\"message\":\"\",\"value\":\""
                + call.form.get("balance") + "\"}");
        SecureElement.getDefault().installApplet(WALLET_AID);
        // Only commands whose hex starts with 8022 get WALLET_DATA; every other command to the
        // applet gets null.
        SecureElement.getDefault().setResponder(WALLET_AID, cmd ->
                DcepPowerStateTest.hex(cmd).startsWith("8022") ? DcepPowerStateTest.unhex(WALLET_DATA) : null);
    }

    @After
    public void tearDown() {
        // The responder is cleared before the applet is deleted, and the security domain is
        // deleted too because the create test leaves it installed.
        SecureElement.getDefault().setResponder(WALLET_AID, null);
        SecureElement.getDefault().deleteApplet(WALLET_AID);
        SecureElement.getDefault().deleteApplet(CardAids.DCEP_SSD_AID);
        backend.close();
        EntranceStandIns.leave(app);
    }

    @Test
    public void theWalletAppletIsReadFromTheSe() {
        // Data for the query comes from the responder's WALLET_DATA, parsed into the card fields
        // checked below.
        Result result = query();
        assertTrue(result.isSuccess());
        DcepCardItem card = result.getData();
        assertEquals(WALLET_AID, card.getCardAid());
        assertEquals("0081900006056066", card.getWalletId());
        assertEquals(100, card.getCardBalance());
        assertEquals(12, card.getAvailableCount());
    }

    @Test
    public void withTheSecurityDomainTheWalletIsOnlyCheckedForPresence() {
        // The factory hands seJob's callback to the job constructor, so the job reports back into
        // seJob's AtomicReference.
        SnbResultModel created = seJob(cb -> new DcepCreateSSDJob(CardAids.DCEP_SSD_AID, cb));
        assertTrue(created.isSuccess());
        assertTrue(SecureElement.getDefault().isInstalled(CardAids.DCEP_SSD_AID));
        Result result = query();
        assertTrue(result.isSuccess());
        // With the security domain installed the query succeeds but returns no card data.
        assertNull(result.getData());

        SnbResultModel deleted = seJob(cb -> new DcepDeleteSSDJob(cb));
        assertTrue(deleted.isSuccess());
        assertFalse(SecureElement.getDefault().isInstalled(CardAids.DCEP_SSD_AID));
    }

    @Test
    public void aWalletTheServerDeletesLeavesTheCardList() {
        DcepCardItem card = new DcepCardItem();
        card.setCardAid(WALLET_AID);
        card.setWalletId("0081900006056066");
        // The card must be in the card database first, so that 119 shows the delete job removed
        // it.
        DcepPowerStateTest.store(app, card);

        AtomicReference<Result> result = new AtomicReference<>();
        JobManager.getInstance().addJob(new DcepDeleteJob("0081900006056066", WALLET_AID, "card_detail", result::set));
        EntranceStandIns.await(() -> result.get() != null);
        assertTrue(result.get().isSuccess());
        // Besides the wallet id, the delete job posts the applet AID as the form field aid.
        assertEquals(WALLET_AID, EntranceStandIns.last("/dcep/deleteWallet.do").form.get("aid"));
        assertNull(CardDatabase.getCardByAid(WALLET_AID));
    }

    @Test
    public void aWalletTheServerRefusesStaysWithTheServersMessage() {
        // Replaces setUp's success answer for this test only, so the job receives code 4003 and
        // its message.
        EntranceStandIns.answer(backend, "/dcep/deleteWallet.do", call -> "{\"code\":4003,\"message\":\"wallet busy\"}");
        DcepCardItem card = new DcepCardItem();
        card.setCardAid(WALLET_AID);
        DcepPowerStateTest.store(app, card);

        AtomicReference<Result> result = new AtomicReference<>();
        JobManager.getInstance().addJob(new DcepDeleteJob("0081900006056066", WALLET_AID, "card_detail", result::set));
        EntranceStandIns.await(() -> result.get() != null);
        assertFalse(result.get().isSuccess());
        assertEquals("wallet busy", result.get().getMessage());
        // A refused delete leaves the stored card in place.
        assertNotNull(CardDatabase.getCardByAid(WALLET_AID));
    }

    @Test
    public void theWalletStateIsUploaded() {
        DcepCardItem card = new DcepCardItem();
        card.setCardAid(WALLET_AID);
        card.setWalletId("0081900006056066");
        card.setCardBalance(100);
        // The upload job takes no callback, so the wait polls for the backend's recorded
        // updateWallet call instead.
        JobManager.getInstance().addJob(new DcepUploadJob(Collections.singletonList(card)));
        EntranceStandIns.await(() -> EntranceStandIns.last("/dcep/updateWallet.do") != null);
        BackendStandIn.Call call = EntranceStandIns.last("/dcep/updateWallet.do");
        assertEquals("0081900006056066", call.form.get("wallet_id"));
        assertEquals("100", call.form.get("balance"));
    }

    /**
     * Queues a read of the wallet applet on the SE job queue and blocks until its callback has
     * delivered a Result.
     */
    private Result query() {
        AtomicReference<Result> result = new AtomicReference<>();
        SeJobManager.getInstance().addJob(new DcepSEQueryJob(WALLET_AID, result::set));
        EntranceStandIns.await(() -> result.get() != null);
        return result.get();
    }

    /**
     * Lets seJob build jobs of different classes whose constructors need the callback seJob
     * creates.
     */
    private interface JobFactory {
        com.birbit.android.jobqueue.Job make(com.meizu.mznfcpay.job.JobCallback<SnbResultModel> callback);
    }

    private SnbResultModel seJob(JobFactory factory) {
        AtomicReference<SnbResultModel> result = new AtomicReference<>();
        SeJobManager.getInstance().addJob(factory.make(result::set));
        EntranceStandIns.await(() -> result.get() != null);
        return result.get();
    }
}
