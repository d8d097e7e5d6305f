package com.meizu.mznfcpay.eid;

import static org.junit.Assert.assertEquals;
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
import com.meizu.mznfcpay.eid.ui.activity.EIDOpenActivity;
import com.meizu.mznfcpay.eid.ui.fragment.FailFragments;
import com.meizu.mznfcpay.eid.ui.fragment.IntroFragments;
import com.meizu.mznfcpay.eid.ui.fragment.PermissionFragments;
import com.meizu.mznfcpay.eid.ui.presenter.EIDOpenPresenterImpl;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.network.BackendStandIn;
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

/**
 * Job 1 (its screen): opening an eID goes intro -> camera permission -> the liveness screen, and
 * the captured face goes to the eID server's face check for the open request; a face the server
 * rejects leads to the retry page.
 */
@RunWith(RobolectricTestRunner.class)
public class EIDOpenScreenTest {
    private static final String FACE_COMPARE = "/eid/v1.0/face_compare.do";

    private Application app;
    private BackendStandIn backend;
    private ActivityController<EIDOpenActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = EntranceStandIns.phone(true);
        backend = EntranceStandIns.backend();
        EntranceStandIns.answer(backend, FACE_COMPARE,
                call -> "{\"result_code\":\"3001\",\"result_msg\":\"face mismatch\"}");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        b_2.DEVICE.reset();
        new File(SilentLivenessActivity.FILE_IMAGE).delete();
        backend.close();
        EntranceStandIns.leave(app);
    }

    private EIDOpenActivity open() {
        Intent intent = EIDOpenActivity.createIntent(app).putExtra(EIDOpenPresenterImpl.EXTRA_REQUEST_ID, "req-7");
        controller = Robolectric.buildActivity(EIDOpenActivity.class, intent).setup();
        return controller.get();
    }

    private static Object top(EIDOpenActivity activity) {
        EntranceStandIns.await(() -> true);
        return activity.findCurrentFragment(activity.getSupportFragmentManager());
    }

    @Test
    public void theIntroLeadsThroughTheCameraPermissionToTheLivenessScreen() {
        EIDOpenActivity activity = open();
        assertTrue(top(activity) instanceof IntroFragments);

        ((IntroFragments) top(activity)).actionButton.performClick();
        assertTrue(top(activity) instanceof PermissionFragments);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(PermissionFragments.REQUEST_PERMISSIONS,
                new String[]{Manifest.permission.CAMERA}, new int[]{0});
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SilentLivenessActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(32, started.requestCode);
    }

    @Test
    public void aFaceTheServerRejectsLeadsToTheRetryPage() throws Exception {
        File file = new File(SilentLivenessActivity.FILE_IMAGE);
        file.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        EIDOpenActivity activity = open();
        Intent data = new Intent().putExtra("result_face_rect", new Rect(10, 10, 30, 30));
        activity.onActivityResult(32, Activity.RESULT_OK, data);

        EntranceStandIns.await(() -> top(activity) instanceof FailFragments);
        assertEquals("req-7", EntranceStandIns.last(FACE_COMPARE).form.get("request_id"));
    }
}
