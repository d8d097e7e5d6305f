/*
 * Sends the test broadcast to the app's own package, idles the main looper so the receiver runs,
 * then reads the app's recorded broadcasts for the export push action. Each case expects exactly
 * one push. The op extra picks which sample the push carries: no op gives the SAMPLE result, and
 * testConnStatus gives a vehicle connection status.
 */
package com.meizu.mznfcpay.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.meizu.mznfcpay.export.ExportPushSender;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

/** The developers' test broadcast sends sample push messages to the export SDK's apps. */
@RunWith(RobolectricTestRunner.class)
public class SystemEventTestReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Keeps only broadcasts with the push action, so the test broadcast itself is not counted. Any
     * count other than one fails.
     */
    private Intent pushAfter(String op) {
        Intent test = new Intent("com.meizu.mznfcpay.action.TEST").setPackage(app.getPackageName());
        // A null op leaves the extra absent rather than empty.
        if (op != null) test.putExtra("op", op);
        app.sendBroadcast(test);
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> pushes = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> ExportPushSender.ACTION_PUSH_MSG.equals(i.getAction()))
                .collect(Collectors.toList());
        assertEquals(1, pushes.size());
        return pushes.get(0);
    }

    @Test
    public void withoutAnOpTheSampleResultGoesOut() throws Exception {
        Intent push = pushAfter(null);
        assertEquals("SAMPLE", push.getStringExtra("type"));
        assertEquals("push_OK", push.getStringExtra("message"));
        JSONObject demo = new JSONObject(push.getStringExtra("value"));
        assertEquals("demo_key_id", demo.getString("keyId"));
        assertEquals(0, demo.getInt("status"));
    }

    @Test
    public void connectionStatusSampleCarriesItsScanResult() throws Exception {
        Intent push = pushAfter("testConnStatus");
        assertEquals("VEHICLE_CONN", push.getStringExtra("type"));
        JSONObject status = new JSONObject(push.getStringExtra("value"));
        assertEquals("$keyid333", status.getString("keyId"));
        assertEquals("#VID4444", status.getString("vehicleId"));
        assertEquals(-1000, status.getInt("bleStatus"));
        // Only the presence of bleScanResult is checked, not its content.
        assertTrue(status.has("bleScanResult"));
    }
}
