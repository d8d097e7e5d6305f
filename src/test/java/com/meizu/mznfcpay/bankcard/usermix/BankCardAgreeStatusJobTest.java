/*
 * Runs the agree-status job through the shared job queue against a backend that answers the
 * service-config path, and checks how the job turns the reply into a Result. setUp fixes the
 * device's IMEI, and the backend answers status 1 only for requests whose imei header equals it. A
 * status of 1 therefore proves the job sent this device's IMEI.
 */
package com.meizu.mznfcpay.bankcard.usermix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.meizu.mznfcpay.bankcard.usermix.job.GetUserMixAgreeStatusJob;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.export.ExportBinding;
import com.meizu.mznfcpay.network.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user-mix agreement state read from the backend's service configuration, through the job queue. */
@RunWith(RobolectricTestRunner.class)
public class BankCardAgreeStatusJobTest {
    private static final String PATH = "/public/setting/getServiceConfig.do";
    private static final String IMEI = "860000000000001";

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The job reads the IMEI through the telephony manager, which needs READ_PHONE_STATE
        // granted first.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(IMEI);
        // the app as installed: its signed requests carry the certificate's digest
        ExportBinding.signAsInstalled(app);
        backend = new BackendStandIn();
        // the device named in the request headers has agreed (status 1); any other has not (0)
        backend.answer(PATH, call -> "{\"code\":200,\"message\":\"config\",\"value\":{\"status\":"
                + (IMEI.equals(call.headers.get("imei")) ? 1 : 0) + "}}");
    }

    @After
    public void tearDown() {
        backend.close();
    }

    @Test
    public void reportsTheAgreementStatusOfThisDevice() throws Exception {
        // UnionUserJobsTest.run queues the job and blocks until the job's callback sets the
        // result.
        Result r = UnionUserJobsTest.run(a -> new GetUserMixAgreeStatusJob(a::set));
        assertTrue(r.isSuccess());
        // The reply's numeric code comes back as a string error code, even on success.
        assertEquals("200", r.getErrCode());
        assertEquals("config", r.getMessage());
        // The value's status field becomes the data; it is 1 because the imei header matched.
        assertEquals(Integer.valueOf(1), r.getData());
        assertEquals(PATH, backend.lastCall.path);
    }

    @Test
    public void failsOnAnyCodeBut200AndWhenTheBackendGivesNoReply() throws Exception {
        // Replaces the setUp answer. Any code other than 200 fails, and that code and its message
        // pass through to the result.
        backend.answer(PATH, call -> "{\"code\":198005,\"message\":\"service closed\",\"value\":{\"status\":0}}");
        Result refused = UnionUserJobsTest.run(a -> new GetUserMixAgreeStatusJob(a::set));
        assertFalse(refused.isSuccess());
        assertEquals("198005", refused.getErrCode());
        assertEquals("service closed", refused.getMessage());

        // An HTTP 500 leaves no body to parse, so the result falls back to error code 0 with no
        // data.
        backend.status(PATH, 500);
        Result down = UnionUserJobsTest.run(a -> new GetUserMixAgreeStatusJob(a::set));
        assertFalse(down.isSuccess());
        // no reply to read: the failure carries no server code and no status
        assertEquals("0", down.getErrCode());
        assertNull(down.getData());
    }
}
