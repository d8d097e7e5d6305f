/*
 * Runs the eID opening steps as jobs on SeJobManager against a test phone and backend. The
 * backend's face-compare handler decodes the posted base64 JPEG and passes only a 20 by 20
 * picture, so the outcome shows how the job cropped the captured image. capture writes a gray JPEG
 * to the liveness screen's file, and verify hands a face rectangle to the verifying job and waits
 * for its callback. Other tests put holder data or a key state on b_2.DEVICE and run the query or
 * create job. Teardown resets that device, the holder singleton, the image file and the backend.
 */
package com.meizu.mznfcpay.eid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Base64;

import com.ixlano.eidapi.b_2;
import com.ixlano.eidapi.c_2;
import com.meizu.mznfcpay.buscard.job.se.SeJobManager;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.db.CardDatabase;
import com.meizu.mznfcpay.eid.job.EIDCreateJob;
import com.meizu.mznfcpay.eid.job.EIDFaceVerifyingJob;
import com.meizu.mznfcpay.eid.job.EIDIDCardQueryJob;
import com.meizu.mznfcpay.eid.utils.EIDManager;
import com.meizu.mznfcpay.entrancecard.EntranceStandIns;
import com.meizu.mznfcpay.network.BackendStandIn;
import com.meizu.nfcpay.cardaid.CardAids;
import com.sensetime.liveness.silent.SilentLivenessActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The steps of opening an eID that run as jobs: the face the liveness screen captured is
 * cut out, sealed by the eID service and compared by the eID server; a key agreement the server
 * refuses creates no eID; the holder's data is read from the eID applet for the card.
 */
@RunWith(RobolectricTestRunner.class)
public class EIDOpenJobsTest {
    /**
     * These are the backend paths that tests answer on and whose last call they inspect.
     */
    private static final String FACE_COMPARE = "/eid/v1.0/face_compare.do";
    private static final String PHASE1 = "/eid/v1.0/phase1.do";
    private static final String PHASE2 = "/eid/v1.0/phase2.do";

    private Application app;
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        app = EntranceStandIns.phone(true);
        backend = EntranceStandIns.backend();
        // the server compares the face it got: a JPEG of the face region
        EntranceStandIns.answer(backend, FACE_COMPARE, call -> {
            // face_packet carries the cropped face as a base64 JPEG.
            byte[] jpeg = Base64.decode(call.form.get("face_packet"), Base64.DEFAULT);
            Bitmap face = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            // The check passes only when the decoded picture is exactly 20 by 20, the size of a
            // Rect running from 10 to 30 on both axes. Any other size gets the mismatch code and
            // message.
            return face != null && face.getWidth() == 20 && face.getHeight() == 20
                    ? "{\"result_code\":\"0\",\"result_msg\":\"\"}"
                    : "{\"result_code\":\"3001\",\"result_msg\":\"face mismatch\"}";
        });
    }

    @After
    public void tearDown() {
        // b_2.DEVICE and the holder singleton keep their state across tests, so both are reset
        // here.
        b_2.DEVICE.reset();
        EIDManager.EIDCardHolder.getInstance().clear();
        new File(SilentLivenessActivity.FILE_IMAGE).delete();
        backend.close();
        EntranceStandIns.leave(app);
    }

    @Test
    public void theCapturedFaceRegionGoesToTheServer() throws Exception {
        capture(40, 40);
        // On a 40 by 40 capture, Rect(10,10,30,30) lies fully inside and crops to 20 by 20, which
        // the handler passes.
        Result result = verify(new Rect(10, 10, 30, 30));
        assertTrue(result.isSuccess());
        // The request id given to the job is sent to the server as request_id.
        assertEquals("req-1", EntranceStandIns.last(FACE_COMPARE).form.get("request_id"));
    }

    @Test
    public void aFaceTheServerRejectsFailsWithItsMessage() throws Exception {
        capture(40, 40);
        // a region reaching past the picture is cut at its edges: 30 x 30, not the 20 x 20 face
        Result result = verify(new Rect(10, 10, 60, 60));
        assertFalse(result.isSuccess());
        // The server's result_msg becomes the Result's message.
        assertEquals("face mismatch", result.getMessage());
    }

    @Test
    public void noCapturedFaceFailsWithoutTheServer() {
        // No capture file was written, so the job fails before any server call, as the null
        // last-call check below confirms.
        Result result = verify(new Rect(10, 10, 30, 30));
        assertFalse(result.isSuccess());
        assertNull(EntranceStandIns.last(FACE_COMPARE));
    }

    @Test
    public void theHoldersDataIsReadFromTheApplet() throws Exception {
        // The c_2 is filled with a name, a number and a PNG photo, then set on b_2.DEVICE for the
        // query job to read.
        c_2 idCard = new c_2();
        idCard.name = "Zhang San";
        idCard.cardNo = "110101199001011234";
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        // A single coloured corner pixel stands for the face; the rest of the photo stays white.
        photo.setPixel(0, 0, Color.rgb(10, 20, 30));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        idCard.photo = png.toByteArray();
        b_2.DEVICE.idCard = idCard;

        AtomicReference<Result> result = new AtomicReference<>();
        SeJobManager.getInstance().addJob(new EIDIDCardQueryJob(result::set));
        // Jobs run off the test thread, so await polls until the callback has stored a result.
        EntranceStandIns.await(() -> result.get() != null);
        assertTrue(result.get().isSuccess());
        EIDManager.EIDCardHolder holder = EIDManager.EIDCardHolder.getInstance();
        assertEquals("Zhang San", holder.getName());
        assertEquals("110101199001011234", holder.getCardNo());
        assertNotNull(holder.getPicture());
        // the white paper behind the holder becomes see-through; the face keeps its colour
        assertEquals(0, Color.alpha(holder.getPicture().getPixel(3, 3)));
        assertEquals(Color.rgb(10, 20, 30), holder.getPicture().getPixel(0, 0));
    }

    @Test
    public void aKeyAgreementTheServerRefusesOpensNoEid() {
        // The device starts in the installed-app state so that the create job reaches phase one.
        b_2.DEVICE.state = EIDManager.EIDState.INSTALLED_APP.getState();
        EntranceStandIns.answer(backend, PHASE1, call -> "{\"result_code\":\"3101\",\"result_msg\":\"carrier refused\"}");

        AtomicReference<Result> result = new AtomicReference<>();
        SeJobManager.getInstance().addJob(new EIDCreateJob("req-1", result::set));
        EntranceStandIns.await(() -> result.get() != null);
        assertFalse(result.get().isSuccess());
        assertEquals("carrier refused", result.get().getMessage());
        // A refused phase one stops the job before phase two, stores no eID card, and leaves the
        // device state as it was.
        assertNull(EntranceStandIns.last(PHASE2));
        assertNull(CardDatabase.getCardByAid(CardAids.EID_AID));
        assertEquals(EIDManager.EIDState.INSTALLED_APP.getState(), b_2.DEVICE.state);
    }

    /**
     * Writes a gray JPEG of the given size to the file where the liveness screen stores its
     * capture, creating the parent folder first.
     */
    private static void capture(int width, int height) throws Exception {
        File file = new File(SilentLivenessActivity.FILE_IMAGE);
        file.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Passes the face rectangle under result_face_rect, the key the verifying job reads, and
     * blocks until the job calls back.
     */
    private Result verify(Rect face) {
        Bundle photo = new Bundle();
        photo.putParcelable("result_face_rect", face);
        AtomicReference<Result> result = new AtomicReference<>();
        SeJobManager.getInstance().addJob(new EIDFaceVerifyingJob("req-1", photo, result::set));
        EntranceStandIns.await(() -> result.get() != null);
        return result.get();
    }
}
