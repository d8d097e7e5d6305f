/*
 * Binds CarKeyExportService through ExportBinding and drives it as a maker's app would: each
 * request is a bundle whose requestAction names the operation, with other keys given as name-value
 * pairs. The CarKeyStandIns rule supplies the app, the backend and the per-operation failure
 * switches. setUp grants the permission flag and makes the backend's maker list include the brand
 * used here before binding. Replies are JSON carrying result_code; tests check adding, listing,
 * deleting and making the key default, a refused personalisation, and each refusal. tearDown
 * unbinds and deletes the instance and package applets an add may have installed.
 */
package com.meizu.mznfcpay.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.accounts.AccountManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.meizu.mznfcpay.carkey.CarKeyStandIns;
import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.service.CarKeyExportService;
import com.meizu.mznfcpay.service.ICarKeyExportService;
import com.meizu.nfcpay.cardaid.CardAids;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simalliance.openmobileapi.SecureElement;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Car keys for other apps. A car maker's app binds CarKeyExportService by its
 * component name and sends request bundles (requestAction): the phone's CPLC, adding the maker's
 * NFC key (BYD: package, instance and personalisation through the TSM stand-in), listing it and
 * deleting it again; refusals for a brand without NFC keys, a signed-out wallet and an unknown key.
 */
@RunWith(RobolectricTestRunner.class)
public class CarKeyExportServiceTest {
    /**
     * The brand as a decimal string, the form the brandId key carries.
     */
    private static final String BYD = String.valueOf(CarKeyUtils.BRAND_BYD);
    @Rule
    public final CarKeyStandIns standIns = new CarKeyStandIns();
    private ExportBinding binding;
    private ICarKeyExportService service;

    @Before
    public void setUp() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(standIns.app).edit().putBoolean("IS_PERMISSION_GRANTED", true).commit();
        // the backend lists the BYD brand (0x49) among the makers with NFC keys
        EntranceStandIns.answer(standIns.backend, CarKeyStandIns.OEM_LIST, call -> "{\"result_code\":\"0\",\"result_msg\":\"ok\","
                + "\"data\":[{\"vehicleOem\":\"BYD\",\"vehicleOemId\":\"BYDA\",\"brandList\":[{\"brand\":\"BYD\",\"brandId\":\"0049\","
                + "\"protocolType\":\"2\",\"vehicleModelsList\":[{\"modelId\":\"Seal\",\"modelName\":\"Seal\",\"protocolType\":\"2\"}]}]}]}");
        binding = ExportBinding.bind(standIns.app, CarKeyExportService.class);
        service = ICarKeyExportService.Stub.asInterface(binding.binder);
    }

    @After
    public void tearDown() {
        binding.unbind();
        SecureElement.getDefault().deleteApplet(CarKeyUtils.toInstanceId(CarKeyUtils.BRAND_BYD));
        SecureElement.getDefault().deleteApplet(CardAids.BYD_CAP);
        PreferenceManager.getDefaultSharedPreferences(standIns.app).edit().remove("IS_PERMISSION_GRANTED").commit();
    }

    /**
     * Pairs are read two at a time as key then value; an odd count makes pairs[i + 1] throw for
     * the last key.
     */
    private JSONObject request(String action, String... pairs) throws Exception {
        Bundle in = new Bundle();
        in.putString("requestAction", action);
        for (int i = 0; i < pairs.length; i += 2) {
            in.putString(pairs[i], pairs[i + 1]);
        }
        AtomicReference<String> out = new AtomicReference<>();
        // The service is called off the main thread, and the AtomicReference carries its reply
        // string back.
        ExportBinding.offMain(() -> out.set(service.request(in)));
        return new JSONObject(out.get());
    }

    @Test
    public void aMakersAppAddsListsAndDeletesItsNfcKey() throws Exception {
        JSONObject cplc = request("getCplc");
        assertEquals(0, cplc.getInt("result_code"));
        // The service's CPLC matches what CplcReader reads for the same app.
        assertEquals(com.meizu.cardwallet.utils.CplcReader.readCplc(standIns.app), cplc.getString("cplc"));

        JSONObject added = request("addCarkey", "brandId", BYD, "keyId", "key-9", "vin", "LGXC16DF0N0000009", "model", "Seal");
        assertEquals(added.toString(), 0, added.getInt("result_code"));
        // The instance id comes from the brand; the stored key is then found by instance and
        // keyId.
        String instance = CarKeyUtils.toInstanceId(CarKeyUtils.BRAND_BYD);
        assertNotNull(CarKeyUtils.findCarKeyItem(instance, "key-9"));

        JSONObject info = request("getCarKeyInfo", "brandId", BYD);
        JSONArray keys = info.getJSONArray("data");
        assertEquals(1, keys.length());
        assertEquals("key-9", keys.getJSONObject(0).getString("keyId"));
        assertEquals("LGXC16DF0N0000009", keys.getJSONObject(0).getString("vin"));

        JSONObject deleted = request("deleteCarkey", "brandId", BYD, "keyId", "key-9");
        assertEquals(deleted.toString(), 0, deleted.getInt("result_code"));
        assertNull(CarKeyUtils.findCarKeyItem(instance, "key-9"));
        // The delete script was sent either as a TSM script or, when none was recorded there, as
        // an OTA call; either way its operation is DELETE_KEY.
        assertEquals("DELETE_KEY", new JSONObject(EntranceStandIns.last(EntranceStandIns.TSM_SCRIPT) == null
                ? EntranceStandIns.last(EntranceStandIns.TSM_OTA).body
                : EntranceStandIns.last(EntranceStandIns.TSM_SCRIPT).body).getString("operation"));
    }

    @Test
    public void theAddedKeyBecomesTheDefaultCard() throws Exception {
        // Card emulation must be on for a default card to be set; the finally block turns it off
        // even when an assertion fails.
        EntranceStandIns.cardEmulationPhone(true);
        try {
            request("addCarkey", "brandId", BYD, "keyId", "key-9", "vin", "LGXC16DF0N0000009", "model", "Seal");
            JSONObject set = request("setDefaultCard", "brandId", BYD, "keyId", "key-9");
            assertEquals(set.toString(), 0, set.getInt("result_code"));
            assertEquals(CarKeyUtils.toInstanceId(CarKeyUtils.BRAND_BYD),
                    com.meizu.mznfcpay.util.DefaultCardManager.getDefaultCardAid());
        } finally {
            EntranceStandIns.cardEmulationPhone(false);
        }
    }

    @Test
    public void refusedPersonalisationAddsNoKey() throws Exception {
        // Making the personalisation operation fail makes the add return 10005 and leaves no key
        // stored.
        standIns.failingOperations.put("PERSONALIZED", true);
        JSONObject added = request("addCarkey", "brandId", BYD, "keyId", "key-9", "vin", "LGXC16DF0N0000009", "model", "Seal");
        assertEquals(10005, added.getInt("result_code"));
        assertNull(CarKeyUtils.findCarKeyItem(CarKeyUtils.toInstanceId(CarKeyUtils.BRAND_BYD), "key-9"));
    }

    @Test
    public void requestsTheWalletCannotServeAreRefused() throws Exception {
        // a brand without NFC keys of the maker's own
        assertEquals(10012, request("addCarkey", "brandId", String.valueOf(CarKeyStandIns.LYNKCO)).getInt("result_code"));
        // a key the phone does not hold
        assertEquals(1100, request("deleteCarkey", "brandId", BYD, "keyId", "nokey").getInt("result_code"));
        // an action the service does not know
        assertEquals(1000, request("renameCarkey", "brandId", BYD).getInt("result_code"));
        // the wallet signed out
        for (android.accounts.Account account : AccountManager.get(standIns.app).getAccounts()) {
            // Removing every account signs the wallet out, so the next request is refused with
            // 10003.
            AccountManager.get(standIns.app).removeAccountExplicitly(account);
        }
        assertEquals(10003, request("getCarKeyInfo", "brandId", BYD).getInt("result_code"));
    }
}
