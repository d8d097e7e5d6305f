/*
 * Tests MyVehiclePresenter without its activity. An OpaCallback records each view callback as a
 * string in viewCalls, and the tests wait on or check those entries. Loading vehicle status calls
 * the status path, stores the answer on the key when it succeeds, and reports onDataChanged either
 * way. OPA binding goes through Robolectric's bind-service table, which hands the presenter the
 * OpaService binder; that binder's registerListener replies at once, and unbinding removes the
 * listener and clears the presenter's service reference. Listing vehicles orders stored keys
 * newest first and marks the one chosen by carKeyId.
 */
package com.meizu.mznfcpay.carkey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.alnovia.opaupdate.service.IQueryUpdateService;
import com.alnovia.opaupdate.service.IUpdateChangeListener;
import com.meizu.mznfcpay.carkey.CarKeyStandIns;
import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.model.CarVehicle;
import com.meizu.mznfcpay.carkey.mzsettingsmyvehicle.presenter.MyVehiclePresenter;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.nfcpay.cardaid.CardAids;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import myvehicle.OpaCallback;

/**
 * The my-vehicle presenter. It lists the stored car keys as vehicles (the
 * selected one remembered per vehicle), loads the selected vehicle's status from the vehicle
 * service (car-key server stand-in), and binds the OPA update app's query service
 * (com.alnovia.opaupdate, a stand-in binder here) to learn whether an update waits.
 */
@RunWith(RobolectricTestRunner.class)
public class MyVehicleOpaUpdateTest {
    private static final String STATUS = "/dk/v1.0/usp/vehicle/status";
    /**
     * Component the update-query intent is bound to; the first test registers this component
     * together with the OpaService binder.
     */
    private static final ComponentName OPA = new ComponentName("com.alnovia.opaupdate",
            "com.alnovia.opaupdate.service.QueryUpdateService");
    @Rule
    public final CarKeyStandIns standIns = new CarKeyStandIns();
    private final List<String> viewCalls = new ArrayList<>();
    /**
     * Turns each callback into a string, e.g. onOpaUpdateChecked(true, true) becomes "opa true
     * true".
     */
    private final OpaCallback view = new OpaCallback() {
        @Override
        public void onDataChanged() {
            viewCalls.add("data");
        }

        @Override
        public void onOpaUpdateChecked(boolean isSupport, boolean isNewUpdate) {
            viewCalls.add("opa " + isSupport + " " + isNewUpdate);
        }
    };

    /** The OPA app's query service: answers each listener at once, and records the vehicle asked about. */
    private static class OpaService extends IQueryUpdateService.Stub {
        /**
         * Listeners currently registered; the first test expects one after binding and none after
         * unbinding.
         */
        final List<IUpdateChangeListener> listeners = new ArrayList<>();

        @Override
        public void registerListener(IUpdateChangeListener listener) throws android.os.RemoteException {
            listeners.add(listener);
            // Replies synchronously during registration, so the presenter's callback runs before
            // registerListener returns.
            listener.onUpdateChange(true, true);
        }

        @Override
        public void unrRegisterListener(IUpdateChangeListener listener) {
            listeners.remove(listener);
        }
    }



    /**
     * Saves a Lynk&Co key with the given ref id and VIN; its carKeyId is "dk-" plus the ref id, so
     * vk-mv-1 gives dk-vk-mv-1.
     */
    private static CarKeyItem storedKey(String refId, String vin) {
        CarKeyItem item = new CarKeyItem(CarKeyStandIns.LYNKCO);
        item.setCardAid(CardAids.DK_AID);
        item.setVirtualCardRefId(refId);
        item.setCarKeyId("dk-" + refId);
        item.setVin(vin);
        CarKeyUtils.saveCarKeyItem(item);
        return CarKeyUtils.findCarKeyItem(CardAids.DK_AID, refId);
    }

    @Test
    public void loadsTheVehicleStatusAndAsksTheOpaAppForAnUpdate() throws Exception {
        EntranceStandIns.answer(standIns.backend, STATUS, call -> "{\"code\":200,\"message\":\"ok\",\"data\":"
                + "{\"odometer\":\"4321\",\"fuelLevelPct\":\"55\"}}");
        CarKeyItem key = storedKey("vk-mv-1", "LVIN0000000004321");
        OpaService opa = new OpaService();
        // Binding an intent with the QUERY_UPDATE action and the OPA component now yields opa as
        // the service binder.
        shadowOf(standIns.app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.alnovia.opaupdate.QUERY_UPDATE").setComponent(OPA), OPA, opa);
        MyVehiclePresenter presenter = new MyVehiclePresenter(standIns.app, view);

        presenter.loadVehicleStatus(key);
        EntranceStandIns.await(() -> viewCalls.contains("data"));
        JSONObject status = new JSONObject(CarKeyUtils.findCarKeyItem(CardAids.DK_AID, "vk-mv-1").getVehicleStatus());
        assertEquals("4321", status.getString("odometer"));

        presenter.bindOPAUpdateService(key);
        // Robolectric delivers the service connection on the main looper, so idling it runs the
        // connect, the listener registration and its reply.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(viewCalls.toString(), viewCalls.contains("opa true true"));
        assertEquals(1, opa.listeners.size());

        // Unbinding must unregister the listener and null queryUpdateService.
        presenter.unbindOPAService();
        assertTrue(opa.listeners.isEmpty());
        assertNull(presenter.queryUpdateService);
    }

    @Test
    public void listsTheStoredKeysNewestFirstAndRemembersTheSelectedVehicle() {
        storedKey("vk-mv-1", "LVIN0000000000001");
        storedKey("vk-mv-2", "LVIN0000000000002");
        MyVehiclePresenter presenter = new MyVehiclePresenter(standIns.app, view);
        // Selection is keyed by carKeyId, so this marks the key saved first (vk-mv-1) as selected
        // before the list is built.
        presenter.setCurrentSelectedVehicle("dk-vk-mv-1", true);

        List<CarVehicle> vehicles = presenter.loadVehicleList();

        assertEquals(2, vehicles.size());
        // Newest first: vk-mv-2, saved last, comes first and is not selected, while vk-mv-1 comes
        // second and carries the selection.
        assertEquals("LVIN0000000000002", vehicles.get(0).getVin());
        assertFalse(vehicles.get(0).isSelected());
        assertTrue(vehicles.get(1).isSelected());
        // The selected vehicle's function list has five entries, the last of type 4.
        assertEquals(5, vehicles.get(1).getFunctionList().size());
        assertEquals(4, vehicles.get(1).getFunctionList().get(4).getType());
    }

    @Test
    public void aFailedStatusRequestStillEndsTheLoadAndKeepsTheStoredStatus() {
        EntranceStandIns.answer(standIns.backend, STATUS, call -> "{\"code\":500,\"message\":\"busy\"}");
        CarKeyItem key = storedKey("vk-mv-3", "LVIN0000000000003");

        new MyVehiclePresenter(standIns.app, view).loadVehicleStatus(key);
        // The code 500 answer still ends in onDataChanged, and the key's stored status stays null
        // because nothing was written.
        EntranceStandIns.await(() -> viewCalls.contains("data"));

        assertNull(CarKeyUtils.findCarKeyItem(CardAids.DK_AID, "vk-mv-3").getVehicleStatus());
    }
}
