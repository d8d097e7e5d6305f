package com.ixlelor.errorreport;

import static org.junit.Assert.assertEquals;

import com.meizu.mznfcpay.network.BackendStandIn;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The pay SDK's error reports: cached on save and sent in a batch to the SDK's error-upload
 * address (stand-in on 127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportManagerTest {

    @Test
    public void aBatchThatFailedIsSentWithTheNextSave() throws Exception {
        ReflectionHelpers.setStaticField(ErrorReportManager.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(ErrorCacheProvider.class, "errorCacheList",
                Collections.synchronizedList(new ArrayList<String>()));
        ErrorReportManager manager = ErrorReportManager.getInstance(RuntimeEnvironment.getApplication());
        manager.setErrorCache(ErrorCacheProvider.createErrorCache());
        try (BackendStandIn server = new BackendStandIn()) {
            // the upload address does not answer yet (404): the first batch fails
            manager.saveError(report("first"), false);
            waitForUploads(server, 1);

            server.answer("/errorMsg/errorUpload.json", call -> "{}");
            manager.saveError(report("second"), false);
            waitForUploads(server, 2);
            assertEquals(2, new JSONArray(server.lastCall.body).length());
        }
    }

    private static ErrorReport report(String msg) {
        ErrorReport report = new ErrorReport();
        report.errorMsg = msg;
        return report;
    }

    /** Waits until the server saw count uploads and the upload threads are done. */
    private static void waitForUploads(BackendStandIn server, int count) throws InterruptedException {
        for (int i = 0; i < 250 && server.calls.get() < count; i++) {
            Thread.sleep(20);
        }
        assertEquals(count, server.calls.get());
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("Ixlelor-ErrorUpload".equals(t.getName())) {
                t.join(5000);
            }
        }
    }
}
