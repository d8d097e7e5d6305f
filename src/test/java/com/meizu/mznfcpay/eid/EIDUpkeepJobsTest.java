/*
 * Runs the eID upkeep jobs against a recorded backend, a simulated secure element and b_2.DEVICE,
 * then checks what each job reports and what it leaves behind. setUp installs the eID applet,
 * stores the type-51 card row, sets readable holder data with state INSTALLED_CERTIFICATE, and
 * answers the revoke and expiry endpoints successfully. Each test changes one of these inputs to
 * force a different branch. Delete and state-query jobs go through SeJobManager, and the expiry
 * check goes through JobManager. Every helper waits on an AtomicReference that the job's callback
 * fills.
 */
package com.meizu.mznfcpay.eid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import com.ixlano.eidapi.b_2;
import com.ixlano.eidapi.c_2;
import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.db.CardDatabase;
import com.meizu.mznfcpay.db.Provider;
import com.meizu.mznfcpay.eid.action.EIDStateQueryJob;
import com.meizu.mznfcpay.eid.job.EIDDeleteJob;
import com.meizu.mznfcpay.eid.job.EIDExpireCheckJob;
import com.meizu.mznfcpay.eid.model.EIDCardItem;
import com.meizu.mznfcpay.eid.model.EIDExpireCheckResult;
import com.meizu.mznfcpay.eid.utils.EIDManager;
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

import java.util.concurrent.atomic.AtomicReference;

/**
 * eID upkeep: deleting the eID revokes it on the eID server and removes the applet (TSM)
 * and the card; the expiry check and the state query report what the server and the eID service
 * say.
 */
@RunWith(RobolectricTestRunner.class)
public class EIDUpkeepJobsTest {
    private static final String REVOKE = "/eid/v1.0/revoke.do";
    private static final String CHECK_EXPIRE = "/eid/v1.0/check_expire.do";

    private Application app;
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        app = EntranceStandIns.phone(true);
        backend = EntranceStandIns.backend();
        // The revoke answer reports success and echoes the length of the revokeCplc form field it
        // received.
        EntranceStandIns.answer(backend, REVOKE, call -> "{\"result_code\":\"0\",\"result_msg\":\"revoked "
                + call.form.get("revokeCplc").length() + "\"}");
        // The expiry answer carries expireType 2 and expireTime 1900000000000, which the expiry
        // test expects to be passed through unchanged.
        EntranceStandIns.answer(backend, CHECK_EXPIRE, call -> "{\"result_code\":\"0\",\"result_msg\":\"\","
                + "\"data\":{\"expireType\":2,\"expireTime\":1900000000000}}");
        // The applet is installed so that delete has something to remove; tearDown deletes it
        // again for tests where it survives.
        SecureElement.getDefault().installApplet(CardAids.EID_AID);
        EIDCardItem card = new EIDCardItem();
        card.setCardAid(CardAids.EID_AID);
        card.setCardType(51);
        ContentValues cv = card.toContentValues();
        app.getContentResolver().insert(Provider.cardUri, cv);
        c_2 idCard = new c_2();
        idCard.name = "Zhang San";
        idCard.cardNo = "110101199001011234";
        idCard.photo = new byte[]{1, 2, 3};
        b_2.DEVICE.idCard = idCard;
        // INSTALLED_CERTIFICATE is the default state; the failure tests overwrite it with ERROR
        // before starting a job.
        b_2.DEVICE.state = EIDManager.EIDState.INSTALLED_CERTIFICATE.getState();
    }

    @After
    public void tearDown() {
        b_2.DEVICE.reset();
        EIDManager.EIDCardHolder.getInstance().clear();
        SecureElement.getDefault().deleteApplet(CardAids.EID_AID);
        backend.close();
        EntranceStandIns.leave(app);
    }

    @Test
    public void deleteRevokesTheEidAndRemovesAppletAndCard() {
        // A name is put into the holder so the test can see the job clear it.
        EIDManager.EIDCardHolder.getInstance().setName("Zhang San");
        SnbResultModel result = delete();
        assertTrue(result.isSuccess());
        // the server got this phone's CPLC (84 hex digits)
        assertEquals(84, EntranceStandIns.last(REVOKE).form.get("revokeCplc").length());
        assertFalse(SecureElement.getDefault().isInstalled(CardAids.EID_AID));
        // the job's own clean-up follows the TSM's answer
        EntranceStandIns.await(() -> CardDatabase.getCardByAid(CardAids.EID_AID) == null
                && EIDManager.EIDCardHolder.getInstance().getName() == null);
    }

    @Test
    public void aRevokeTheServerRefusesKeepsTheEid() {
        // This answer replaces the one from setUp for this test only: a result_code other than "0"
        // fails the delete, and result_msg reaches the caller as the result message.
        EntranceStandIns.answer(backend, REVOKE, call -> "{\"result_code\":\"0301999\",\"result_msg\":\"eID busy\"}");
        SnbResultModel result = delete();
        assertFalse(result.isSuccess());
        assertEquals("eID busy", result.getResultMsg());
        assertTrue(SecureElement.getDefault().isInstalled(CardAids.EID_AID));
        assertNotNull(CardDatabase.getCardByAid(CardAids.EID_AID));
    }

    @Test
    public void anUnreadableEidStateFailsWithoutTheServer() {
        // With ERROR as the state, delete fails before any request; last(REVOKE) being null proves
        // the server was never asked.
        b_2.DEVICE.state = EIDManager.EIDState.ERROR.getState();
        SnbResultModel result = delete();
        assertFalse(result.isSuccess());
        assertNull(EntranceStandIns.last(REVOKE));
        assertTrue(SecureElement.getDefault().isInstalled(CardAids.EID_AID));
    }

    @Test
    public void theExpiryCheckReportsTheServersAnswer() {
        AtomicReference<EIDExpireCheckResult> result = new AtomicReference<>();
        // The expiry check is queued on JobManager, not SeJobManager, and hands its parsed answer
        // straight to result::set.
        JobManager.getInstance().addJob(new EIDExpireCheckJob(result::set));
        EntranceStandIns.await(() -> result.get() != null);
        assertEquals(2, result.get().expireType);
        assertEquals(1900000000000L, result.get().expireTime);
    }

    @Test
    public void anErrorStateWithReadableCardDataCountsAsOpened() {
        // Traced: state ERROR with the id card from setUp is reported as INSTALLED_CERTIFICATE;
        // once the id card is null the same ERROR state is reported as ERROR.
        b_2.DEVICE.state = EIDManager.EIDState.ERROR.getState();
        assertEquals(EIDManager.EIDState.INSTALLED_CERTIFICATE.getState(), queryState());
        b_2.DEVICE.idCard = null;
        assertEquals(EIDManager.EIDState.ERROR.getState(), queryState());
    }

    private int queryState() {
        AtomicReference<Integer> state = new AtomicReference<>();
        SeJobManager.getInstance().addJob(new EIDStateQueryJob(state::set));
        EntranceStandIns.await(() -> state.get() != null);
        return state.get();
    }

    private SnbResultModel delete() {
        AtomicReference<SnbResultModel> result = new AtomicReference<>();
        // compareAndSet keeps only the first result the job reports, so a later callback cannot
        // overwrite the answer the test is checking.
        SeJobManager.getInstance().addJob(new EIDDeleteJob("me", r -> result.compareAndSet(null, r)));
        EntranceStandIns.await(() -> result.get() != null);
        return result.get();
    }
}
