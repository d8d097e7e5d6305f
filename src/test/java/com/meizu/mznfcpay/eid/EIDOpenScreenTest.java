/*
 * Drives EIDOpenActivity and its export subclass through the opening flow, with a backend whose
 * face check fails by default. top lets pending work run and then returns the shown fragment, so
 * tests can follow the intro, permission, liveness and fail pages. captureAndOpen writes a capture
 * file, opens the screen and delivers the liveness result by hand with request code 32.
 * facePassesAndServerAgrees swaps in passing answers for the face check and both phases, and puts
 * the device in the installed-app state. The last test binds TeIDEngine and calls createeID on
 * another thread, because that call waits for the opening to end.
 */
package com.meizu.mznfcpay.eid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.ixlano.eidapi.b_2;
import com.meizu.mznfcpay.db.CardDatabase;
import com.meizu.mznfcpay.eid.ui.activity.EIDExportOpenActivity;
import com.meizu.mznfcpay.eid.ui.activity.EIDOpenActivity;
import com.meizu.mznfcpay.eid.ui.activity.EIDPresentationActivity;
import com.meizu.mznfcpay.eid.ui.fragment.FailFragments;
import com.meizu.mznfcpay.eid.ui.fragment.IntroFragments;
import com.meizu.mznfcpay.eid.ui.fragment.PermissionFragments;
import com.meizu.mznfcpay.eid.ui.presenter.EIDOpenPresenterImpl;
import com.meizu.mznfcpay.eid.utils.EIDManager;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.network.BackendStandIn;
import com.meizu.nfcpay.cardaid.CardAids;
import com.sensetime.liveness.silent.SilentLivenessActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.FutureTask;

import cn.telvotec.service.IeIDEngine;
import cn.telvotec.service.RespParams;
import cn.telvotec.service.TeIDEngine;

/**
 * Opening an eID goes intro -> camera permission -> the liveness screen, and
 * the captured face goes to the eID server's face check for the open request; a face the server
 * rejects leads to the retry page, a passed one creates the eID (two key-agreement phases with the
 * server), which the screen then shows; started with no open request (another app's createeID on
 * the eID engine), the opening starts its own.
 */
@RunWith(RobolectricTestRunner.class)
public class EIDOpenScreenTest {
    private static final String FACE_COMPARE = "/eid/v1.0/face_compare.do";
    private static final String PHASE1 = "/eid/v1.0/phase1.do";
    private static final String PHASE2 = "/eid/v1.0/phase2.do";

    private Application app;
    private BackendStandIn backend;
    /**
     * Holds whichever screen a test opened, so teardown can take it through pause, stop and
     * destroy.
     */
    private ActivityController<? extends EIDOpenActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = EntranceStandIns.phone(true);
        backend = EntranceStandIns.backend();
        // By default every face is rejected; tests that need a pass replace this answer.
        EntranceStandIns.answer(backend, FACE_COMPARE,
                call -> "{\"result_code\":\"3001\",\"result_msg\":\"face mismatch\"}");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // The screen is destroyed before the device is reset and the backend closed, so its
            // work does not run against torn-down objects.
            controller.pause().stop().destroy();
        }
        b_2.DEVICE.reset();
        new File(SilentLivenessActivity.FILE_IMAGE).delete();
        backend.close();
        EntranceStandIns.leave(app);
    }

    /** The opening screen started for the open request "req-7". */
    private Intent openIntent() {
        return EIDOpenActivity.createIntent(app).putExtra(EIDOpenPresenterImpl.EXTRA_REQUEST_ID, "req-7");
    }

    private EIDOpenActivity open(Class<? extends EIDOpenActivity> screen, Intent intent) {
        controller = Robolectric.buildActivity(screen, intent).setup();
        return controller.get();
    }

    private static Object top(EIDOpenActivity activity) {
        // Awaiting an always-true condition just lets queued work run before the fragment is read.
        EntranceStandIns.await(() -> true);
        return activity.findCurrentFragment(activity.getSupportFragmentManager());
    }

    @Test
    public void theIntroLeadsThroughTheCameraPermissionToTheLivenessScreen() {
        EIDOpenActivity activity = open(EIDOpenActivity.class, openIntent());
        assertTrue(top(activity) instanceof IntroFragments);

        ((IntroFragments) top(activity)).actionButton.performClick();
        assertTrue(top(activity) instanceof PermissionFragments);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Grant result 0 is PERMISSION_GRANTED; the screen responds by starting the liveness
        // screen for a result.
        activity.onRequestPermissionsResult(PermissionFragments.REQUEST_PERMISSIONS,
                new String[]{Manifest.permission.CAMERA}, new int[]{0});
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SilentLivenessActivity.class.getName(), started.intent.getComponent().getClassName());
        // 32 is also the request code captureAndOpen uses when it feeds the liveness result back.
        assertEquals(32, started.requestCode);
    }

    @Test
    public void aFaceTheServerRejectsLeadsToTheRetryPage() throws Exception {
        EIDOpenActivity activity = captureAndOpen(EIDOpenActivity.class, openIntent());

        // The retry page appears asynchronously after the server answers, so the test waits for
        // it.
        EntranceStandIns.await(() -> top(activity) instanceof FailFragments);
        // The request id from the intent extra reaches the face check.
        assertEquals("req-7", EntranceStandIns.last(FACE_COMPARE).form.get("request_id"));
    }

    @Test
    public void aPassedFaceCreatesTheEidAndShowsIt() throws Exception {
        facePassesAndServerAgrees();
        EIDOpenActivity activity = captureAndOpen(EIDOpenActivity.class, openIntent());

        // On success, the screen starts the presentation screen and then finishes.
        EntranceStandIns.await(activity::isFinishing);
        assertEquals(EIDPresentationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(CardDatabase.getCardByAid(CardAids.EID_AID));
        // After phase two, the device moves from the installed-app state to the
        // installed-certificate state.
        assertEquals(EIDManager.EIDState.INSTALLED_CERTIFICATE.getState(), b_2.DEVICE.state);
        assertFalse(EntranceStandIns.last(PHASE1).form.get("ph1Packet").isEmpty());
        BackendStandIn.Call phase2 = EntranceStandIns.last(PHASE2);
        // The ticket from phase one is sent back as idcarrier in phase two, and the expiry time is
        // passed through unchanged.
        assertEquals("carrier-1", phase2.form.get("idcarrier"));
        assertEquals("20301231", phase2.form.get("expiryTime"));
    }

    @Test
    public void anotherAppsCreateeIdOpensTheEidWithTheRequestTheOpeningStarts() throws Exception {
        facePassesAndServerAgrees();
        IeIDEngine engine = IeIDEngine.Stub.asInterface(
                Robolectric.setupService(TeIDEngine.class).onBind(new Intent(app, TeIDEngine.class)));
        // createeID blocks until the opening ends, so it runs on its own thread as a FutureTask.
        FutureTask<RespParams> create = new FutureTask<>(engine::createeID);
        new Thread(create).start();
        // Waits until the engine has started a screen on the application.
        EntranceStandIns.await(() -> shadowOf(app).peekNextStartedActivity() != null);

        // the engine starts the export screen with no request id
        captureAndOpen(EIDExportOpenActivity.class, shadowOf(app).getNextStartedActivity());
        EntranceStandIns.await(create::isDone);
        // Code 0 is what this test expects from createeID after a passed opening.
        assertEquals(0L, create.get().getCode());
        // Without a request id in the intent, the opening makes its own, and a non-empty one
        // reaches the face check.
        assertFalse(EntranceStandIns.last(FACE_COMPARE).form.get("request_id").isEmpty());
    }

    /** The server passes the face and agrees on the certificate in both phases. */
    private void facePassesAndServerAgrees() {
        // Phase one needs the device in the installed-app state, as in the job test.
        b_2.DEVICE.state = EIDManager.EIDState.INSTALLED_APP.getState();
        EntranceStandIns.answer(backend, FACE_COMPARE, call -> "{\"result_code\":\"0\",\"result_msg\":\"\"}");
        EntranceStandIns.answer(backend, PHASE1, call -> "{\"result_code\":\"0\",\"result_msg\":\"\",\"data\":"
                + "{\"ph1Resp\":\"agreed\",\"ticket\":\"carrier-1\",\"expiryTime\":\"20301231\"}}");
        EntranceStandIns.answer(backend, PHASE2, call -> "{\"result_code\":\"0\",\"result_msg\":\"\",\"data\":"
                + "{\"ph2Resp\":\"certificate\"}}");
    }

    /** The liveness screen captured a face and returns to the opening screen. */
    private EIDOpenActivity captureAndOpen(Class<? extends EIDOpenActivity> screen, Intent intent) throws Exception {
        File file = new File(SilentLivenessActivity.FILE_IMAGE);
        file.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        EIDOpenActivity activity = open(screen, intent);
        Intent data = new Intent().putExtra("result_face_rect", new Rect(10, 10, 30, 30));
        // In a 40 by 40 capture, Rect(10,10,30,30) is the same face region the job test passes.
        activity.onActivityResult(32, Activity.RESULT_OK, data);
        return activity;
    }
}
