package com.meizu.tsmagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.elterix.access.ISeDevice;
import com.elterix.access.ISeService;
import com.meizu.mznfcpay.common.AppConfig;
import com.meizu.mznfcpay.network.BackendStandIn;
import com.meizu.tsmagent.snowball.SnowballAccessService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simalliance.openmobileapi.SecureElement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A transit-card app bound to the SE access service: it finds the phone's SE by name, reads its
 * CPLC and issues a card there, which first makes the transit operator's security domain through
 * the wallet's TSM.
 */
@RunWith(RobolectricTestRunner.class)
public class SeAccessServiceTest {
    /**
     * The card's instance_id; it differs from the security domain id the TSM is asked to create.
     */
    private static final String SZT_AID = "535A542E57414C4C45542E454E56";

    private Application app;
    private BackendStandIn backend;
    private final List<String> ota = new CopyOnWriteArrayList<>();
    private final SecureElement se = SecureElement.getDefault();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new BackendStandIn();
        SeAccessStandIns.connect(app);
    }

    @After
    public void tearDown() {
        backend.close();
        SeAccessStandIns.release();
    }

    private ISeService bind() {
        return ISeService.Stub.asInterface(SeAccessStandIns.bind(app, SnowballAccessService.class));
    }

    @Test
    public void otherAppFindsThePhoneSeAndReadsItsCplc() throws Exception {
        ISeService service = bind();

        String[] devices = service.getDevices();
        assertEquals(1, devices.length);
        // One device per phone, named from a fixed prefix, the model and a serial.
        assertEquals("phone-MEIZU-" + AppConfig.model + "-00000001", devices[0]);
        // The device binder is wrapped too, so its calls also go through onTransact on a thread of
        // their own.
        ISeDevice device = ISeDevice.Stub.asInterface(
                SeAccessStandIns.remote(service.getDevice(devices[0]).asBinder()));
        assertEquals(devices[0], device.getName());

        JSONObject cplc = new JSONObject(device.getCplc());
        assertEquals("0", cplc.getString("result_code"));
        assertEquals(se.getCplc(), cplc.getJSONObject("data").getString("cplc"));

        // No other device, and the phone's device opens no channel yet.
        assertNull(service.getDevice("phone-MEIZU-other-00000009"));
        // The device answers a channel request with null, not an error.
        assertNull(device.openChannel(new byte[]{(byte) 0xA0, 0, 0, 0, 3}));
    }

    @Test
    public void issuingMakesTheSecurityDomainThroughTheTsmFirst() throws Exception {
        // Changed between the two issues while the handler thread reads it.
        AtomicReference<String> tsmResult = new AtomicReference<>("0");
        backend.answer("/ota", call -> {
            try {
                JSONObject body = new JSONObject(call.body);
                ota.add(body.getString("operation") + " " + body.getString("instance_id"));
            } catch (Exception e) {
                // A body that is not JSON is recorded instead of thrown, so the assertion on ota
                // shows what came.
                ota.add("bad body " + call.body);
            }
            return "{\"result_code\":\"" + tsmResult.get() + "\",\"result_msg\":\"done\"}";
        });
        ISeService service = bind();
        ISeDevice device = ISeDevice.Stub.asInterface(
                SeAccessStandIns.remote(service.getDevice(service.getDevices()[0]).asBinder()));
        Map<String, String> card = new HashMap<>();
        card.put("instance_id", SZT_AID);
        card.put("sp_id", "sp-1");
        card.put("biz_serial_no", "B-1");

        // The domain is made; the card's own applet then goes to the transit SDK, whose issuer
        // service is not here, and its error comes back.
        JSONObject issued = new JSONObject(device.issueCard(card));
        // Only the domain creation reaches the wallet's TSM; the card's own applet never goes
        // there.
        assertEquals("[createamsd A0000003B0414D53442053425400]", ota.toString());
        // -1 is the transit SDK's error, returned as the whole issue result.
        assertEquals("-1", issued.getString("result_code"));

        // A refused domain is the answer: the card is not tried.
        tsmResult.set("500123");
        JSONObject refused = new JSONObject(device.issueCard(card));
        assertEquals("500123", refused.getString("result_code"));
        // The second issue sends one more createamsd and stops at its code, so no further request
        // follows.
        assertEquals(2, ota.size());
    }
}
