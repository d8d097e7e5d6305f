package com.meizu.mznfcpay.carkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.meizu.mznfcpay.carkey.job.DKShareQueryJob;
import com.meizu.mznfcpay.carkey.model.CCCReceiverInfo;
import com.meizu.mznfcpay.carkey.utils.CCCCarKeyHelper;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.job.JobManager;
import com.velnevio.digitalkey.DigitalKeySharingSession;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

/**
 * The owner's shares of a car key (the jobs behind the share screens): DKShareQueryJob puts
 * the framework's sharing sessions of the car and the server's share records together; a record
 * the framework no longer has is kept only once the friend received it (else it is deleted on the
 * server), and a session the server does not know is cancelled on the framework.
 */
@RunWith(RobolectricTestRunner.class)
public class DkShareJobsTest {
    @Rule
    public final CarKeyStandIns standIns = new CarKeyStandIns();

    private static JSONObject share(String sessionId, String mailbox, String friend, int status) throws Exception {
        return new JSONObject().put("sessionId", sessionId).put("mailboxIdentifier", mailbox)
                .put("shareKeyName", friend).put("sharePhone", "138000000" + status)
                .put("expireDate", "2030-01-31T08:00:00").put("functionArea", 1).put("shareStatus", status);
    }

    /** Runs the share query for VID-A and gives its answer (null when it has no list). */
    private static ArrayList<CCCReceiverInfo> queryShares() {
        AtomicReference<ArrayList<CCCReceiverInfo>> shares = new AtomicReference<>();
        boolean[] answered = {false};
        JobManager.getInstance().addJob(new DKShareQueryJob("VID-A", r -> {
            shares.set(r);
            answered[0] = true;
        }));
        EntranceStandIns.await(() -> answered[0]);
        return shares.get();
    }

    @Test
    public void theOwnersSharesJoinTheFrameworkAndTheServer() throws Exception {
        standIns.framework.addSession("S1", "VID-A", DigitalKeySharingSession.STATUS_SHARING_SESSION_INIT, null);
        standIns.framework.addSession("S4", "VID-A", DigitalKeySharingSession.STATUS_SHARING_SESSION_INIT, null);
        standIns.serverShares.add(share("S1", "M1", "Tom", 1));
        standIns.serverShares.add(share("S2", "M2", "Ann", CCCReceiverInfo.STS_RECEIVED));
        standIns.serverShares.add(share("S3", "M3", "Bob", 1));

        ArrayList<CCCReceiverInfo> shares = queryShares();
        assertNotNull(shares);
        assertEquals(Arrays.asList("M1", "M2"), shares.stream()
                .map(CCCReceiverInfo::getMailboxIdentifier).sorted().collect(Collectors.toList()));
        // S3 was never received and the framework has no session for it: deleted on the server
        EntranceStandIns.await(() -> standIns.serverShares.size() == 2);
        assertNull(standIns.serverShares.stream().filter(s -> s.optString("mailboxIdentifier").equals("M3"))
                .findFirst().orElse(null));
        // S4 is only on the phone: its session is cancelled
        assertEquals(DigitalKeySharingSession.STATUS_SHARING_SESSION_CANCELLED,
                CCCCarKeyHelper.getShareSession("S4").getStatus());
    }

    @Test
    public void noListWhenTheServerDoesNotAnswer() {
        standIns.framework.addSession("S1", "VID-A", DigitalKeySharingSession.STATUS_SHARING_SESSION_INIT, null);
        EntranceStandIns.answer(standIns.backend, CarKeyStandIns.SHARE_LIST,
                call -> "{\"code\":500,\"message\":\"busy\",\"data\":null}");
        assertNull(queryShares());
        // nothing is cancelled on an unknown server state
        assertEquals(DigitalKeySharingSession.STATUS_SHARING_SESSION_INIT,
                CCCCarKeyHelper.getShareSession("S1").getStatus());
    }

    @Test
    public void noListAndNothingCancelledWhenTheServersReplyCannotBeRead() {
        standIns.framework.addSession("S1", "VID-A", DigitalKeySharingSession.STATUS_SHARING_SESSION_INIT, null);
        EntranceStandIns.answer(standIns.backend, CarKeyStandIns.SHARE_LIST, call -> "<html>Gateway Timeout</html>");
        assertNull(queryShares());
        assertEquals(DigitalKeySharingSession.STATUS_SHARING_SESSION_INIT,
                CCCCarKeyHelper.getShareSession("S1").getStatus());
    }

    @Test
    public void aSessionSavedAsJsonKeepsTheSharingDevicePin() {
        DigitalKeySharingSession session = new DigitalKeySharingSession("dk-owner-1");
        session.setSharingDevicePin("4821");
        assertEquals("4821", new DigitalKeySharingSession(session.toJSONObject()).getSharingDevicePin());
    }
}
