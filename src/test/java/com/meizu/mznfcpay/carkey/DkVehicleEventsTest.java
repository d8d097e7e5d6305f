package com.meizu.mznfcpay.carkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.carkey.job.CarKeyInfoUploadJob;
import com.meizu.mznfcpay.carkey.job.DKSyncJob;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.sp.bean.UspVehicle;
import com.meizu.mznfcpay.carkey.utils.CCCCarKeyHelper;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.export.ExportPushSender;
import com.meizu.mznfcpay.export.digitalkey.DckSdkHandler;
import com.meizu.mznfcpay.job.JobManager;
import com.meizu.mznfcpay.network.BackendStandIn;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import cartype.CarKeyTypeUtils;

/**
 * Vehicle events and sync. The digital key framework's connection broadcasts
 * reach VehicleConnStatusReceiver, which hands them on to the export SDK's apps; DKSyncJob
 * reconciles the framework's keys, the server's keys and the stored cards; CarKeyInfoUploadJob
 * uploads the keys' labels.
 */
@RunWith(RobolectricTestRunner.class)
public class DkVehicleEventsTest {
    /**
     * The rule is public and annotated so JUnit runs its setup and teardown around each test;
     * every test reaches the framework, the backend and the app through it.
     */
    @Rule
    public final CarKeyStandIns standIns = new CarKeyStandIns();

    /**
     * Keeps only the export push broadcasts out of everything the shadow application has recorded
     * since the test began, so other broadcasts such as the widget refresh are not counted. The
     * list is rebuilt on each call, so within one test the count grows with each send.
     */
    private List<Intent> pushes() {
        return shadowOf(standIns.app).getBroadcastIntents().stream()
                .filter(i -> ExportPushSender.ACTION_PUSH_MSG.equals(i.getAction()))
                .collect(Collectors.toList());
    }

    private static CarKeyItem storedKey(String keyId, String model) {
        CarKeyItem item = CCCCarKeyHelper.createCarKeyItem(CarKeyStandIns.OEM_ID, CarKeyStandIns.LYNKCO, model, 1,
                false, false, keyId, CarKeyTypeUtils.TYPE_3C, false);
        item.setCardName(model + " 车钥匙");
        CarKeyUtils.saveCarKey(item);
        return item;
    }

    @Test
    public void connectionEventsGoToTheExportApps() throws Exception {
        // The broadcast carries no component, so the receiver is reached only through its manifest
        // registration for the BLE connection action.
        standIns.app.sendBroadcast(new Intent("com.meizu.intent.action.CCC_BLE_CONNECTION_CHANGED")
                .putExtra("org.carconnectivity.android.digitalkey.extra.EXTRA_DIGITAL_KEY_ID", "dk-car-1")
                .putExtra("org.carconnectivity.android.digitalkey.extra.EXTRA_DIGITAL_KEY_VEHICLE_ID", "VID-1")
                .putExtra("com.meizu.intent.extra.EXTRA_CCC_BLE_CONNECTION_STATUS", 2));
        // Broadcasts are delivered on the main looper; idling it runs the receiver before the
        // pushes are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pushes().size());
        Intent push = pushes().get(0);
        assertEquals("VEHICLE_CONN", push.getStringExtra("type"));
        JSONObject status = new JSONObject(push.getStringExtra("value"));
        assertEquals("dk-car-1", status.getString("keyId"));
        assertEquals("VID-1", status.getString("vehicleId"));
        assertEquals(2, status.getInt("bleStatus"));
        // Only a BLE status was in the intent, so the pushed JSON carries -1 for UWB; the ranging
        // broadcast below shows the reverse.
        assertEquals(-1, status.getInt("uwbStatus"));
        // the car key widgets redraw with the new link state
        assertTrue(shadowOf(standIns.app).getBroadcastIntents().stream().anyMatch(
                i -> "com.meizu.mznfcpay.carkey.aicywidget.ACTION_DATA_CHANGE_UPDATE".equals(i.getAction())));

        // A UWB ranging change carries a boolean, not a status number: the test expects false to
        // arrive as uwbStatus 2, with bleStatus -1.
        standIns.app.sendBroadcast(new Intent("com.meizu.intent.action.CCC_UWB_RANGING_CHANGED")
                .putExtra("org.carconnectivity.android.digitalkey.extra.EXTRA_DIGITAL_KEY_ID", "dk-car-1")
                .putExtra("com.meizu.intent.extra.EXTRA_CCC_UWB_RANGING_STATUS", false));
        shadowOf(Looper.getMainLooper()).idle();
        // pushes() reads every recorded broadcast, so the ranging push is the second entry after
        // the earlier connection push.
        assertEquals(2, pushes().size());
        JSONObject ranging = new JSONObject(pushes().get(1).getStringExtra("value"));
        assertEquals(2, ranging.getInt("uwbStatus"));
        assertEquals(-1, ranging.getInt("bleStatus"));
    }

    @Test
    public void otherActionsAreNotPassedOn() {
        // The explicit class name delivers the broadcast straight to the receiver, so an empty
        // push list shows that the receiver itself ignores this action, not that it was never
        // routed there.
        standIns.app.sendBroadcast(new Intent("com.meizu.intent.action.CCC_PEPS_CHANGED")
                .setClassName(standIns.app, "com.meizu.mznfcpay.dk.VehicleConnStatusReceiver"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pushes().isEmpty());
    }

    /**
     * Worked case: the framework holds A, B and E, the server holds A, C and E, and cards exist
     * for A and D. Only A and E end with cards. C has no framework key, so it gets no card. D's
     * card has no key on either side, so it is dropped. B is unknown to the server, so it is
     * deleted from the framework. A's model becomes the server's label.
     */
    @Test
    public void syncReconcilesFrameworkServerAndCards() throws Exception {
        // the framework holds A, B and E; the server knows A (renamed), C and E; cards exist for A and D
        standIns.framework.addKey("dk-A", "VID-A", true);
        standIns.framework.addKey("dk-B", "VID-B", true);
        standIns.framework.addKey("dk-E", "VID-E", true);
        standIns.serverKey("dk-A", "LVINA000000000001", "Blue 08");
        standIns.serverKey("dk-C", "LVINC000000000003", "Grey 08");
        standIns.serverKey("dk-E", "LVINE000000000005", "Red 08");
        storedKey("dk-A", "EX11");
        storedKey("dk-D", "EX11");

        // A Boolean array lets the lambda write the job's result; null means the callback has not
        // run yet, which is what await polls for.
        Boolean[] synced = {null};
        // The sync job goes on SeJobManager, while the upload test below uses JobManager.
        SeJobManager.getInstance().addJob(new DKSyncJob(r -> synced[0] = r));
        EntranceStandIns.await(() -> synced[0] != null);
        assertTrue(synced[0]);

        List<String> cards = CarKeyUtils.getCccItems().stream().map(CarKeyItem::getCarKeyId).sorted()
                .collect(Collectors.toList());
        assertEquals(java.util.Arrays.asList("dk-A", "dk-E"), cards);
        assertEquals("Blue 08", CarKeyUtils.findCarKeyItem(null, "dk-A").getCarModel());
        assertEquals("Red 08", CarKeyUtils.findCarKeyItem(null, "dk-E").getCarModel());
        // the framework's key that the server no longer knows is deleted there
        assertFalse(standIns.framework.hasKey("dk-B"));
        assertTrue(standIns.framework.hasKey("dk-A"));
    }

    /**
     * The friend's key exists twice: as the real card dk-F and as a placeholder card keyed by the
     * share's session S1. After sync only dk-F's card remains, and it carries S1 as its session
     * id.
     */
    @Test
    public void syncMovesAReceivedShareOntoItsStoredKey() throws Exception {
        // the friend's key dk-F is held by the framework, known to the server and already stored;
        // the share's session S1 that gave it still has its placeholder card
        standIns.framework.addKey("dk-F", "VID-F", false);
        standIns.serverKey("dk-F", "LVINF000000000006", "Green 08");
        storedKey("dk-F", "EX11");
        standIns.framework.addSession("S1", "VID-F",
                com.velnevio.digitalkey.DigitalKeySharingSession.STATUS_SHARING_SESSION_REDEEMED, "dk-F");
        CarKeyItem placeholder = CCCCarKeyHelper.createCarKeyItem(CarKeyStandIns.OEM_ID, CarKeyStandIns.LYNKCO,
                "EX11", 1, true, false, "S1", CarKeyTypeUtils.TYPE_3C, false);
        placeholder.setSessionId("S1");
        // The placeholder gets card status 21; the test checks only that the placeholder is gone
        // after sync.
        placeholder.setCardStatus(21);
        CarKeyUtils.saveCarKey(placeholder);

        Boolean[] synced = {null};
        SeJobManager.getInstance().addJob(new DKSyncJob(r -> synced[0] = r));
        EntranceStandIns.await(() -> synced[0] != null);
        assertTrue(synced[0]);

        // A singleton list proves the placeholder was removed, not merely left beside the real
        // card.
        assertEquals(Collections.singletonList("dk-F"), CarKeyUtils.getCccItems().stream()
                .map(CarKeyItem::getCarKeyId).collect(Collectors.toList()));
        assertEquals("S1", CarKeyUtils.findCarKeyItem(null, "dk-F").getSessionId());
    }

    @Test
    public void syncLeavesEverythingWhenTheServerDoesNotAnswer() {
        standIns.framework.addKey("dk-B", "VID-B", true);
        storedKey("dk-D", "EX11");
        // A 500 on the key list makes the sync report false and change nothing: dk-D's card and
        // framework key dk-B both stay, although the reconcile test shows that both are removed
        // when the server answers without them.
        standIns.backend.status(CarKeyStandIns.KEY_LIST, 500);

        Boolean[] synced = {null};
        SeJobManager.getInstance().addJob(new DKSyncJob(r -> synced[0] = r));
        EntranceStandIns.await(() -> synced[0] != null);
        assertFalse(synced[0]);
        assertNotNull(CarKeyUtils.findCarKeyItem(null, "dk-D"));
        assertTrue(standIns.framework.hasKey("dk-B"));
    }

    @Test
    public void uploadsTheKeysLabels() {
        // The card name becomes "My 08" plus a suffix, while the upload is expected to send
        // carName "My 08", the model.
        CarKeyItem key = storedKey("dk-A", "My 08");
        Boolean[] uploaded = {null};
        JobManager.getInstance().addJob(new CarKeyInfoUploadJob(Collections.singletonList(key), r -> uploaded[0] = r));
        EntranceStandIns.await(() -> uploaded[0] != null);
        assertTrue(uploaded[0]);
        // The last recorded call to the upload endpoint; its form fields are the values the job
        // sent.
        BackendStandIn.Call call = EntranceStandIns.last(CarKeyStandIns.KEY_INFO_UPLOAD);
        assertEquals(key.getCardAid(), call.form.get("instanceID"));
        assertEquals("My 08", call.form.get("carName"));
        // The test expects no recorded call to the push list endpoint, so the upload alone must
        // not request it.
        assertNull(EntranceStandIns.last(CarKeyStandIns.PUSH_LIST));
    }

    @Test
    public void vehicleNewsReachesOnlyHoldersOfTheExportPermission() {
        List<String> vins = new ArrayList<>();
        // The receiver is registered as exported; without the export permission granted to the
        // app, the first notify below delivers nothing to it.
        standIns.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                vins.add(intent.getStringExtra("vin"));
            }
        }, new IntentFilter(DckSdkHandler.ACTION_VEHICLE_UPDATED), Context.RECEIVER_EXPORTED);
        UspVehicle vehicle = new UspVehicle().setVin("LVINA000000000001").setVehicleBrand("Lynk");

        DckSdkHandler.notifyVehicleUpdated(vehicle);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(vins.isEmpty());

        // Granting the export permission to the app lets the permission-guarded broadcast reach
        // this receiver, which lives in the same app.
        shadowOf(standIns.app).grantPermissions(ExportPushSender.PERMISSION);
        DckSdkHandler.notifyVehicleUpdated(vehicle);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("LVINA000000000001"), vins);
    }
}
