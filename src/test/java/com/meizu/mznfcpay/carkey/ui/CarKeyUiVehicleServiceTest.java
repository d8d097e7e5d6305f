/*
 * Exercises the Lynk&Co key's vehicle-service calls and the pages that read their stored result.
 * Each test saves a key with storedKey() and scripts the backend's answer per path with
 * EntranceStandIns.answer. It then either calls GeelyServiceProvider or TokenAwareRemoteClient
 * directly and waits for the callback with EntranceStandIns.await, or builds
 * CarKeyInformationActivity or CCCExternalAuthManageActivity from the stored item. A successful
 * status request writes the returned data onto the stored key, which the information page then
 * formats; a failed request leaves the stored status null. Lists are laid out at a fixed size so
 * every row exists before texts() or getChildAt walks them.
 */
package com.meizu.mznfcpay.carkey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meizu.cardwallet.data.mzserverdata.DKVehicleOem;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carkey.CarKeyStandIns;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.sp.bean.GetVehicleStatusReq;
import com.meizu.mznfcpay.carkey.sp.geely.GeelyServiceProvider;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.ResultCallback;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.network.BackendStandIn;
import com.meizu.nfcpay.cardaid.CardAids;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A key's car through the car maker's vehicle service (GeelyServiceProvider on the
 * car-key server stand-in), the key's information page built from the stored vehicle status, and
 * the external-authorization page.
 */
@RunWith(RobolectricTestRunner.class)
public class CarKeyUiVehicleServiceTest {
    /**
     * Backend paths the tests script: the status query, the remote-command send and the
     * command-result poll.
     */
    private static final String STATUS = "/dk/v1.0/usp/vehicle/status";
    private static final String CONTROL = "/dk/v1.0/usp/control";
    private static final String CONTROL_RESULT = "/dk/v1.0/usp/control/result";
    /**
     * VIN set on every stored key and echoed back by the status answer in the first test.
     */
    private static final String VIN = "LVIN0000000001234";
    @Rule
    public final CarKeyStandIns standIns = new CarKeyStandIns();

    /**
     * Saves a Lynk&Co key under DK_AID with ref id vk-ui-1 and re-reads it, so the caller holds
     * the stored copy that later lookups by the same aid and ref id also return.
     */
    private static CarKeyItem storedKey() {
        CarKeyItem item = new CarKeyItem(CarKeyStandIns.LYNKCO);
        item.setCardAid(CardAids.DK_AID);
        item.setVirtualCardRefId("vk-ui-1");
        item.setCarKeyId("dk-ui-1");
        item.setVin(VIN);
        CarKeyUtils.saveCarKeyItem(item);
        return CarKeyUtils.findCarKeyItem(CardAids.DK_AID, "vk-ui-1");
    }

    /**
     * Calls getVehicleStatus for the key with brand "Lynk&Co", CarKeyStandIns.OEM_ID and the VIN,
     * then blocks until the callback delivers a Result; the AtomicReference hands that Result to
     * the test thread whichever thread the callback runs on.
     */
    private static Result vehicleStatus(CarKeyItem item) {
        AtomicReference<Result> result = new AtomicReference<>();
        new GeelyServiceProvider(item).getVehicleStatus(
                GetVehicleStatusReq.create("Lynk&Co", CarKeyStandIns.OEM_ID, VIN), new ResultCallback() {
                    @Override
                    public void onResult(Result r) {
                        result.set(r);
                    }
                });
        EntranceStandIns.await(() -> result.get() != null);
        return result.get();
    }

    /**
     * Collects, depth first and in child order, the text of every TextView with the given id under
     * root, including root itself.
     */
    private static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        if (root.getId() == id && root instanceof TextView) out.add(((TextView) root).getText().toString());
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(texts(group.getChildAt(i), id));
        }
        return out;
    }

    /**
     * Measures and lays the view out at exactly 1080 by 20000 pixels; the tall height lets the
     * RecyclerView bind every adapter item into a child view, which texts() and getChildAt rely
     * on.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
    }

    @Test
    public void vehicleStatusFromTheServiceIsStoredAndShownOnTheInformationPage() throws Exception {
        // Echoes the request's vin inside the data, with odometer 1234, charge 80 and fuel
        // consumption 6.5; a body that is not JSON gets a code 400 answer carrying the exception.
        EntranceStandIns.answer(standIns.backend, STATUS, call -> {
            try {
                JSONObject req = new JSONObject(call.body);
                return "{\"code\":200,\"message\":\"ok\",\"data\":{\"vin\":\"" + req.getString("vin")
                        + "\",\"odometer\":\"1234\",\"fuelLevelPct\":\"40\",\"chargeLevelPct\":\"80\","
                        + "\"aveFuelConsumption\":\"6.5\",\"averPowerConsumption\":\"15.2\"}}";
            } catch (Exception e) {
                return "{\"code\":400,\"message\":\"" + e + "\"}";
            }
        });
        CarKeyItem item = storedKey();

        Result result = vehicleStatus(item);

        assertTrue(result.getMessage(), result.isSuccess());
        BackendStandIn.Call call = EntranceStandIns.last(STATUS);
        // The recorded request must ask for the "force" data mode and carry "token-1" in its
        // authorization header.
        assertEquals("force", new JSONObject(call.body).getString("dataReqMode"));
        assertEquals("token-1", call.headers.get("authorization"));
        CarKeyItem stored = CarKeyUtils.findCarKeyItem(CardAids.DK_AID, "vk-ui-1");
        // On success the data is written onto the stored key, so a fresh lookup sees odometer 1234
        // in getVehicleStatus().
        assertEquals("1234", new JSONObject(stored.getVehicleStatus()).getString("odometer"));

        ActivityController<CarKeyInformationActivity> page = Robolectric.buildActivity(CarKeyInformationActivity.class,
                CarKeyInformationActivity.createIntent(standIns.app, stored)).setup();
        RecyclerView list = page.get().findViewById(R.id.recycler_information);
        layOut(list);
        // The adapter's item count is 18 here and in the warning test below, whatever fields the
        // status holds.
        assertEquals(18, list.getAdapter().getItemCount());
        List<String> values = texts(list, R.id.info_value);
        // Values are formatted with units: chargeLevelPct "80" becomes "80%", odometer "1234"
        // becomes "1234 km", and aveFuelConsumption "6.5" becomes "6.5 L/100km".
        assertTrue(values.toString(), values.contains("80%"));
        assertTrue(values.toString(), values.contains("1234 km"));
        assertTrue(values.toString(), values.contains("6.5 L/100km"));
        page.destroy();
    }

    @Test
    public void aServiceWarningStatusThatIsNoNumberStillShowsTheInformationPage() {
        CarKeyItem item = storedKey();
        // An empty serviceWarningStatus inside maintainStatus must not stop the page from
        // building; the odometer still shows as "1234 km".
        item.setVehicleStatus("{\"odometer\":\"1234\",\"maintainStatus\":{\"engineOilLevelStatus\":\"1\",\"serviceWarningStatus\":\"\"}}");
        CarKeyUtils.saveCarKeyItem(item);

        ActivityController<CarKeyInformationActivity> page = Robolectric.buildActivity(CarKeyInformationActivity.class,
                CarKeyInformationActivity.createIntent(standIns.app, CarKeyUtils.findCarKeyItem(CardAids.DK_AID, "vk-ui-1"))).setup();
        RecyclerView list = page.get().findViewById(R.id.recycler_information);
        layOut(list);
        assertEquals(18, list.getAdapter().getItemCount());
        assertTrue(texts(list, R.id.info_value).contains("1234 km"));
        page.destroy();
    }

    @Test
    public void anExpiredOwnerTokenIsReportedAndNothingIsStored() {
        // A code 40101 answer makes the call fail with errCode "40101", shows the re-authorize
        // toast and stores no status.
        EntranceStandIns.answer(standIns.backend, STATUS, call -> "{\"code\":40101,\"message\":\"oem token expired\"}");
        CarKeyItem item = storedKey();

        Result result = vehicleStatus(item);

        assertFalse(result.isSuccess());
        assertEquals("40101", result.getErrCode());
        assertEquals("需要重新授权车主账号", ShadowToast.getTextOfLatestToast());
        assertNull(CarKeyUtils.findCarKeyItem(CardAids.DK_AID, "vk-ui-1").getVehicleStatus());
    }

    @Test
    public void externalAuthPageListsTheOfferedFunctionsAndStoresASwitch() {
        CarKeyItem item = storedKey();
        // Only findCar and voiceControl are offered, so the page shows exactly two rows, with
        // voice control second.
        DKVehicleOem.Brand.AuthServer offered = new DKVehicleOem.Brand.AuthServer();
        offered.findCar = true;
        offered.voiceControl = true;
        item.setExtraAuthAbilities(offered);
        CarKeyUtils.updateCarKeyItem(item);

        ActivityController<CCCExternalAuthManageActivity> page = Robolectric.buildActivity(CCCExternalAuthManageActivity.class,
                CCCExternalAuthManageActivity.createIntent(standIns.app, item)).setup();
        RecyclerView list = page.get().findViewById(R.id.external_auth_recycler);
        layOut(list);
        assertEquals(2, list.getChildCount());
        assertEquals(standIns.app.getString(R.string.external_auth_voice_control),
                ((TextView) list.getChildAt(1).findViewById(R.id.external_auth_title)).getText().toString());
        ((CompoundButton) list.getChildAt(1).findViewById(R.id.external_auth_switch)).setChecked(true);

        // Checking the voice-control switch writes straight to the stored key's external-auth
        // status, while findCar, never toggled, stays false.
        assertTrue(CarKeyUtils.findCarKeyItem(CardAids.DK_AID, "vk-ui-1").getExternalAuthStatus().voiceControl);
        assertFalse(CarKeyUtils.findCarKeyItem(CardAids.DK_AID, "vk-ui-1").getExternalAuthStatus().findCar);
        page.destroy();
    }

    @Test
    public void externalAuthPageWithoutAKeyCloses() {
        // An intent whose vid matches no stored key makes the page finish during setup and toast
        // the not-found text; the test waits for the toast before reading it.
        ActivityController<CCCExternalAuthManageActivity> page = Robolectric.buildActivity(CCCExternalAuthManageActivity.class,
                new android.content.Intent(standIns.app, CCCExternalAuthManageActivity.class).putExtra("vid", "no-such-car")).setup();
        assertTrue(page.get().isFinishing());
        EntranceStandIns.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("未找到车辆信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRemoteCommandIsSentThenPolledUntilTheCarAnswersAndTheStatusIsRefreshed() throws Exception {
        // The send answers with requestId req-7 and operationResult "3"; the poll echoes whatever
        // requestId it receives with operationResult "1", which lets the test check that the poll
        // carried req-7.
        EntranceStandIns.answer(standIns.backend, CONTROL, call -> "{\"code\":200,\"message\":\"ok\",\"data\":"
                + "{\"requestId\":\"req-7\",\"operationResult\":\"3\"}}");
        EntranceStandIns.answer(standIns.backend, CONTROL_RESULT, call -> {
            try {
                String id = new JSONObject(call.body).getString("requestId");
                return "{\"code\":200,\"message\":\"ok\",\"data\":{\"requestId\":\"" + id
                        + "\",\"operationResult\":\"1\"}}";
            } catch (Exception e) {
                return "{\"code\":400,\"message\":\"" + e + "\"}";
            }
        });
        // The status refresh that follows the command gets a minimal answer with odometer 99.
        EntranceStandIns.answer(standIns.backend, STATUS, call -> "{\"code\":200,\"message\":\"ok\",\"data\":{\"odometer\":\"99\"}}");
        CarKeyItem item = storedKey();
        // The client comes from OemAuthManager for this key, and OperateBean id 100 yields a
        // request whose commandId is ac_car_lock and whose vin is the key's VIN.
        remote.TokenAwareRemoteClient client = oemauth.OemAuthManager.getClient(item);
        com.meizu.mznfcpay.carkey.sp.bean.RemoteCtrlReq lock =
                client.genRemoteControlReq(com.meizu.mznfcpay.carkey.CarOperateType.OperateBean.createById(100));
        // A copy-on-write list lets the test thread read its size while callbacks add to it.
        List<Result> results = new java.util.concurrent.CopyOnWriteArrayList<>();

        client.sendRemoteCtrlCmd(lock, new ResultCallback() {
            @Override
            public void onResult(Result r) {
                results.add(r);
            }
        });
        // The callback fires twice: first the accepted send, then the polled result whose
        // RemoteCtrlResp reports isOpSuccess; the test then also waits for the status refresh.
        EntranceStandIns.await(() -> results.size() == 2);
        EntranceStandIns.await(() -> EntranceStandIns.last(STATUS) != null);

        JSONObject sent = new JSONObject(EntranceStandIns.last(CONTROL).body);
        assertEquals("ac_car_lock", sent.getString("commandId"));
        assertEquals(VIN, sent.getString("vin"));
        assertTrue(results.get(0).isSuccess());
        assertTrue(((com.meizu.mznfcpay.carkey.sp.bean.RemoteCtrlResp) results.get(1).getData()).isOpSuccess());
        assertEquals("req-7", new JSONObject(EntranceStandIns.last(CONTROL_RESULT).body).getString("requestId"));
    }
}
