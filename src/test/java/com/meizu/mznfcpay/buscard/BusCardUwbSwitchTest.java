package com.meizu.mznfcpay.buscard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.meizu.cardwallet.buscard.model.SnbResultModel;
import com.meizu.mznfcpay.buscard.job.se.SwitchUwbJob;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.job.JobCallback;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.network.BackendStandIn;
import com.meizu.mznfcpay.uwb.FiraConfig;
import com.meizu.nfcpay.cardaid.CardAids;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simalliance.openmobileapi.SecureElement;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * UWB transit for a transit card: switching it on brings the FiRa applet (and the SUS wrapper it is
 * reached through) onto the SE and personalizes it before the TSM opens UWB for the card; switching
 * it off only asks the TSM to close it.
 */
@RunWith(RobolectricTestRunner.class)
public class BusCardUwbSwitchTest {
    private static final String AID = "A0000006320101050113581058000000";
    private static final Object NONE = new Object();

    private Application app;
    private BackendStandIn backend;
    private final SecureElement se = SecureElement.getDefault();
    private final List<String> operations = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = EntranceStandIns.phone(true);
        // the phone has the SE stack: the OMAPI service and the TSM service
        for (String pkg : new String[]{"com.android.se", "com.unionpay.tsmservice"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        se.installApplet(AID);
        backend = new BackendStandIn();
        BackendStandIn.Endpoint tsm = call -> reply(call.body);
        backend.answer(EntranceStandIns.TSM_OTA, tsm);
        backend.answer(EntranceStandIns.TSM_SCRIPT, tsm);
    }

    /** The TSM: records each operation; loads and creates put the applet on the SE. */
    private String reply(String body) {
        try {
            JSONObject req = new JSONObject(body);
            String op = req.optString("operation");
            String aid = req.optString("instance_id");
            operations.add(op + " " + aid + (req.has("enable") ? " enable=" + req.getInt("enable") : ""));
            if (op.startsWith("load") || op.startsWith("create")) {
                se.installApplet(aid);
            }
            return "{\"result_code\":\"0\",\"result_msg\":\"" + op + " done\"}";
        } catch (org.json.JSONException e) {
            return "{\"result_code\":\"-2\",\"result_msg\":\"bad request\"}";
        }
    }

    @After
    public void tearDown() {
        backend.close();
        se.deleteApplet(AID);
        se.deleteApplet(FiraConfig.FIRA_AID);
        se.deleteApplet(CardAids.SUS_WRAPPER_AID);
        EntranceStandIns.leave(app);
    }

    private static SnbResultModel run(SwitchUwbJob job, AtomicReference<Object> answer) {
        SeJobManager.getInstance().addJob(job);
        long end = System.currentTimeMillis() + 20000;
        while (answer.get() == null) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("job did not report");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return answer.get() == NONE ? null : (SnbResultModel) answer.get();
    }

    private static JobCallback<SnbResultModel> into(AtomicReference<Object> answer) {
        return t -> answer.set(t == null ? NONE : t);
    }

    @Test
    public void switchingOnLoadsAndPersonalizesTheFiraAppletThenOpensUwb() {
        AtomicReference<Object> answer = new AtomicReference<>();
        SnbResultModel result = run(new SwitchUwbJob(AID, "order-1", true, into(answer)), answer);

        assertNotNull(result);
        assertTrue(result.isSuccess());
        assertTrue(se.isInstalled(FiraConfig.FIRA_AID));
        assertTrue(se.isInstalled(CardAids.SUS_WRAPPER_AID));
        assertEquals("[loadFiraApplet " + FiraConfig.FIRA_AID
                + ", createSusWrapper " + CardAids.SUS_WRAPPER_AID
                + ", personalizeFiraApplet " + FiraConfig.FIRA_AID
                + ", uwbOpen " + AID + " enable=1]", operations.toString());
    }

    @Test
    public void switchingOffOnlyClosesUwb() {
        AtomicReference<Object> answer = new AtomicReference<>();
        SnbResultModel result = run(new SwitchUwbJob(AID, "order-2", false, into(answer)), answer);

        assertTrue(result.isSuccess());
        assertEquals("[uwbClose " + AID + " enable=0]", operations.toString());
        assertFalse(se.isInstalled(FiraConfig.FIRA_AID));
    }

    @Test
    public void failedPersonalizationStopsBeforeUwbIsOpened() {
        // both applets are there already: only the personalization runs, and the TSM fails it
        se.installApplet(FiraConfig.FIRA_AID);
        se.installApplet(CardAids.SUS_WRAPPER_AID);
        backend.status(EntranceStandIns.TSM_OTA, 500);
        AtomicReference<Object> answer = new AtomicReference<>();
        SnbResultModel result = run(new SwitchUwbJob(AID, "order-3", true, into(answer)), answer);

        assertFalse(result.isSuccess());
        assertEquals("[]", operations.toString());
    }
}
