/*
 * Checks the network layer against BackendStandIn: each test runs real request code (a queued job,
 * MzServerManager or SimpleHttpRequest), then checks what BackendStandIn recorded in lastCall or
 * what the caller got back. setUp grants READ_PHONE_STATE and fixes the device IMEI, so requests
 * are expected to carry the known IMEI constant. Jobs report through a callback, so await keeps
 * idling the main looper until that callback fills an AtomicReference. Each test gets its own
 * backend, which tearDown closes.
 */
package com.meizu.mznfcpay.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;


import com.meizu.mznfcpay.job.Get3rdPathAppsJob;
import com.meizu.mznfcpay.job.JobManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Requests built by the network layer reach the backend at the address setting, and the replies
 * are read into the models the callers use.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    /**
     * The value every request must carry, both as a form field and as a header. The first test
     * also expects it inside the first returned app name.
     */
    private static final String IMEI = "860000000000001";
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // On Android, reading the IMEI requires READ_PHONE_STATE, so the permission is granted
        // before the IMEI is set.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(IMEI);
        backend = new BackendStandIn();
    }

    @After
    public void tearDown() {
        // Each test creates its own BackendStandIn here, and it is closed so that none outlives
        // its test.
        backend.close();
    }

    /**
     * Loops until the job's callback stores a value. Each round idles the main looper so callbacks
     * posted there can run. After 15 s of wall-clock time the test fails instead of hanging.
     * Callers must store a non-null value, because null means no answer yet.
     */
    private static Object await(AtomicReference<Object> answer) {
        long end = System.currentTimeMillis() + 15000;
        while (answer.get() == null) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("job did not report");
            }
            try {
                // The short sleep lets background job threads make progress between looper idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure rather than returning null.
                throw new AssertionError(e);
            }
        }
        return answer.get();
    }

    /**
     * Queues a Get3rdPathAppsJob and returns what its callback reported. A null app list becomes
     * "none", because await treats null as no answer yet.
     */
    private Object runGet3rdPathApps() {
        AtomicReference<Object> answer = new AtomicReference<>();
        JobManager.getInstance().addJob(new Get3rdPathAppsJob(apps -> answer.set(apps == null ? "none" : apps)));
        return await(answer);
    }

    @Test
    public void jobRequestReachesBackendAndReplyIsParsed() {
        Object apps = runGet3rdPathApps();
        // lastCall is the most recent request the backend received, which here is the job's
        // request.
        BackendStandIn.Call call = backend.lastCall;
        assertEquals("POST", call.method);
        // The IMEI must appear both as the x-mztsm-imei form field and as a header with the same
        // name.
        assertEquals(IMEI, call.form.get("x-mztsm-imei"));
        assertEquals(IMEI, call.headers.get("x-mztsm-imei"));
        // The expected list is built from the IMEI and the model header this request sent. It can
        // only match if the reply was derived from this very request and parsed in order.
        assertEquals(Arrays.asList("pay.for." + IMEI, call.headers.get("model")), (List<?>) apps);
    }

    @Test
    public void unreadableReplyGivesNoResult() {
        // An HTML body replaces the JSON reply for this path, and the job must then report null,
        // which shows up here as "none".
        backend.answer("/bank/get3rdPartyAppNames.do", call -> "<html>busy</html>");
        assertEquals("none", runGet3rdPathApps());

        // The same body parsed directly gives an invalid ServerResult whose message is the raw
        // body after the "illegal result: " prefix.
        ServerResult<String> result = new ServerResult<>("<html>busy</html>", String.class);
        assertFalse(result.isValid());
        assertEquals("illegal result: <html>busy</html>", result.getMessage());
    }

    @Test
    public void serverErrorCodeInReplyCountsAsFailure() throws Exception {
        // The JSON is well formed and its value would turn the lock screen on, but code 500 must
        // still make isLockScreenShown false.
        backend.answer("/public/setting/server_config.do",
                call -> "{\"code\":500,\"message\":\"maintenance\",\"value\":\"{\\\"show_lock_screen\\\":true}\"}");
        assertFalse(MzServerManager.isLockScreenShown());

        ServerResult<String> result = new ServerResult<>("{\"code\":500,\"message\":\"maintenance\",\"value\":\"x\"}", String.class);
        assertFalse(result.isValid());
        assertEquals("maintenance", result.getMessage());
        // Code 200 with an empty message is valid, so the code field alone decides validity.
        assertTrue(new ServerResult<>("{\"code\":200,\"message\":\"\",\"value\":\"x\"}", String.class).isValid());
    }

    @Test
    public void httpStatusDecidesBetweenBodyAuthFailureAndNothing() throws Exception {
        String url = "https://nfc-pay.example/public/setting/server_config.do";
        // status() makes the backend answer this path with the given HTTP status.
        backend.status("/public/setting/server_config.do", 401);
        try {
            // A 401 must surface as AuthException, not as a null body.
            new SimpleHttpRequest(url).addParam("k", "v").sync();
            fail("401 must raise AuthException");
        } catch (AuthException expected) {
        }
        backend.status("/public/setting/server_config.do", 503);
        // Another failing status, here 503, gives null from both the POST sync and syncGet.
        assertNull(new SimpleHttpRequest(url).addParam("k", "v").sync());
        assertNull(new SimpleHttpRequest(url).syncGet());
        backend.status("/public/setting/server_config.do", 200);
        // With status 200 the raw body is returned exactly as sent, without parsing.
        assertEquals("{\"code\":200,\"message\":\"\",\"value\":\"{\\\"show_lock_screen\\\":true}\"}",
                new SimpleHttpRequest(url).addParam("k", "v").sync());
    }

    @Test
    public void aPostWithoutFormFieldsIsSentWithAnEmptyBody() throws Exception {
        String url = "https://nfc-pay.example/public/setting/server_config.do";
        assertEquals("{\"code\":200,\"message\":\"\",\"value\":\"{\\\"show_lock_screen\\\":true}\"}",
                new SimpleHttpRequest(url).sync());
        // sync without any addParam still sends a POST, and its body is the empty string rather
        // than absent.
        assertEquals("POST", backend.lastCall.method);
        assertEquals("", backend.lastCall.body);
    }
}
